package uk.calnotra.android.airtraffic.game.levels;

import android.graphics.Canvas;
import android.graphics.Paint;

import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;
import uk.calnotra.android.gametools.maths.vectors.V2;
import uk.calnotra.android.gametools.maths.vectors.Vector2;

/**
 * A drawable placed at a fixed position in the level.
 */
public class BackgroundObject implements CanvasDrawable {

	private final CanvasDrawable mDrawable;
	private final Vector2 mPosition;

	/**
	 * @param drawable the non-null drawable to draw.
	 * @param x the x position to draw it at.
	 * @param y the y position to draw it at.
	 */
	public BackgroundObject(CanvasDrawable drawable, float x, float y) {
		if (drawable == null) {
			throw new NullPointerException("drawable was null");
		}

		mDrawable = drawable;
		mPosition = Vector2.obtain(x, y);
	}

	/**
	 * @return the position the drawable is drawn at.
	 */
	public V2 getPosition() {
		return mPosition;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		canvas.save();
		canvas.translate(mPosition.x, mPosition.y);
		mDrawable.draw(canvas, paint);
		canvas.restore();
	}
}
