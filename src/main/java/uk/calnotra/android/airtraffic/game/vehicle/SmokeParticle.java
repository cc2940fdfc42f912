package uk.calnotra.android.airtraffic.game.vehicle;

import android.graphics.Canvas;
import android.graphics.Paint;

import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;
import uk.calnotra.android.gametools.maths.vectors.Vector2;

/**
 * A puff of smoke left behind a vehicle: it stays where it was made and
 * fades out over its short life.
 */
public class SmokeParticle implements CanvasDrawable, Updatable {

	/** How long a particle lives, in seconds. */
	private static final float LIFETIME = 1.5f;

	private final CanvasDrawable mDrawable;
	private final Vector2 mPosition;
	private final float mAngleDegrees;
	private final Paint mPaint = new Paint();
	private float mAge;

	/**
	 * @param drawable the non-null drawable of the smoke.
	 * @param position where the particle is; kept, not copied.
	 * @param angleDegrees the angle to draw it at.
	 */
	public SmokeParticle(CanvasDrawable drawable, Vector2 position, float angleDegrees) {
		if (drawable == null) {
			throw new NullPointerException("drawable was null");
		}
		if (position == null) {
			throw new NullPointerException("position was null");
		}

		mDrawable = drawable;
		mPosition = position;
		mAngleDegrees = angleDegrees;
	}

	@Override
	public void update(float seconds) {
		mAge += seconds;
	}

	/**
	 * @return true once the particle has lived its life.
	 */
	public boolean isDead() {
		return mAge >= LIFETIME;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		mPaint.setAlpha((int) (255 * Math.max(0.0f, 1.0f - mAge / LIFETIME)));

		canvas.save();
		canvas.translate(mPosition.x, mPosition.y);
		canvas.rotate(mAngleDegrees);
		mDrawable.draw(canvas, mPaint);
		canvas.restore();
	}
}
