package uk.calnotra.android.gametools.graphics._2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import uk.calnotra.android.gametools.maths.Maths;

/**
 * A {@link CanvasDrawable} that draws a {@link Bitmap} around the origin,
 * rotated and scaled.
 *
 */
public class Sprite implements CanvasDrawable {

    /**
     * The bitmap drawn.
     */
    private final Bitmap mBitmap;

    /**
     * The X coordinate of the bitmap's left edge, before rotating and scaling.
     */
    private final float mLeft;

    /**
     * The Y coordinate of the bitmap's top edge, before rotating and scaling.
     */
    private final float mTop;

    /**
     * The rotation, in degrees.
     */
    private final float mDegrees;

    /**
     * The scale along the X axis.
     */
    private final float mScaleX;

    /**
     * The scale along the Y axis.
     */
    private final float mScaleY;

    /**
     * Create a new {@link Sprite}.
     *
     * @param bitmap the bitmap to draw. Must not be null.
     * @param alignment where the bitmap sits relative to the origin. Must not
     *            be null.
     * @param angle the rotation about the origin, in radians.
     * @param scaleX the scale along the X axis.
     * @param scaleY the scale along the Y axis.
     *
     * @throws NullPointerException if {@code bitmap} or {@code alignment} is
     *             null.
     */
    public Sprite(Bitmap bitmap, Alignment alignment, float angle,
            float scaleX, float scaleY) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap was null");
        }

        if (alignment == null) {
            throw new NullPointerException("alignment was null");
        }

        mBitmap = bitmap;
        mLeft = alignment.getLeft(bitmap.getWidth());
        mTop = alignment.getTop(bitmap.getHeight());
        // canvas.rotate takes degrees, so the conversion is done once here.
        mDegrees = Maths.degrees(angle);
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    /**
     * Draws the bitmap with the given paint, which may be null.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.save();
        // Rotated then scaled, both about the origin, so the sprite turns about its alignment
        // point.
        canvas.rotate(mDegrees);
        canvas.scale(mScaleX, mScaleY);
        canvas.drawBitmap(mBitmap, mLeft, mTop, paint);
        canvas.restore();
    }
}
