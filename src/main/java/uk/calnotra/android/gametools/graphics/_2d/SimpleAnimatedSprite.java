package uk.calnotra.android.gametools.graphics._2d;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.maths.Maths;

/**
 * A looping animation made of {@link Frame}s, each showing a drawable for a
 * time.
 * <p>
 * While a frame shows, its offset, angle, scale and alpha are tweened towards
 * those of the next frame (the last frame towards the first), eased by an
 * {@link Interpolation}. The animation keeps its own clock, advanced by
 * {@link #update(float)}, or can be drawn at any time with
 * {@link #draw(Canvas, Paint, float)}.
 *
 */
public class SimpleAnimatedSprite implements Updatable, CanvasDrawable {

    /**
     * The frames, in order.
     */
    private final Frame[] mFrames;

    /**
     * The easing applied to the tween within each frame.
     */
    private final Interpolation mInterpolation;

    /**
     * The duration of one loop of the animation, in milliseconds. Positive.
     */
    private final long mTotalDurationMs;

    /**
     * The animation's own clock, in seconds into the current loop.
     */
    private float mTime;

    /**
     * The paint the frames' drawables are drawn with, carrying the tweened
     * alpha.
     */
    private final Paint mPaint;

    /**
     * Create a new {@link SimpleAnimatedSprite}, with its clock at the start
     * of the first frame.
     *
     * @param frames the frames, in order. Must not be null or empty, nor hold
     *            a null frame. The list is copied.
     * @param interpolation the easing of each frame's tween. Must not be null.
     *
     * @throws NullPointerException if {@code frames}, one of the frames, or
     *             {@code interpolation} is null.
     * @throws IllegalArgumentException if {@code frames} is empty.
     */
    public SimpleAnimatedSprite(List<Frame> frames, Interpolation interpolation) {
        if (frames == null) {
            throw new NullPointerException("frames was null");
        }

        if (interpolation == null) {
            throw new NullPointerException("interpolation was null");
        }

        if (frames.isEmpty()) {
            throw new IllegalArgumentException("frames was empty");
        }

        mFrames = frames.toArray(new Frame[frames.size()]);

        long total = 0;
        for (Frame frame : mFrames) {
            if (frame == null) {
                throw new NullPointerException("frames contained a null frame");
            }
            total += frame.mDurationMs;
        }

        mTotalDurationMs = total;
        mInterpolation = interpolation;
        mTime = 0;
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Advance the animation's own clock.
     */
    @Override
    public void update(float seconds) {
        // Wrapped to one loop, so the clock keeps its float precision however long it runs.
        mTime = wrap(mTime + seconds);
    }

    /**
     * Draws the animation at its own clock.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        draw(canvas, paint, mTime);
    }

    /**
     * Draw the animation as it is at a given time, whatever its own clock
     * says.
     *
     * @param canvas the canvas to draw on. Must not be null.
     * @param paint a paint whose alpha scales the frames' alpha, or null.
     * @param seconds the time since the start of the animation, in seconds.
     *            The animation loops, so any time is allowed.
     */
    public void draw(Canvas canvas, Paint paint, float seconds) {
        final float timeMs = wrap(seconds) * 1000F;

        // Find the frame showing at that time and when it started.
        int index = 0;
        long frameStartMs = 0;
        while (index < mFrames.length - 1
                && timeMs >= frameStartMs + mFrames[index].mDurationMs) {
            frameStartMs += mFrames[index].mDurationMs;
            index++;
        }

        final Frame frame = mFrames[index];
        final Frame next = mFrames[(index + 1) % mFrames.length];
        final float t = mInterpolation.interpolate(
                (timeMs - frameStartMs) / frame.mDurationMs);

        float alpha = lerp(frame.mAlpha, next.mAlpha, t);
        if (paint != null) {
            alpha *= paint.getAlpha() / 255F;
        }
        mPaint.setAlpha(Math.round(Maths.clamp(alpha, 0, 255)));

        canvas.save();
        canvas.translate(lerp(frame.mOffsetX, next.mOffsetX, t),
                lerp(frame.mOffsetY, next.mOffsetY, t));
        canvas.rotate(Maths.degrees(lerp(frame.mAngleRad, next.mAngleRad, t)));
        canvas.scale(lerp(frame.mScaleX, next.mScaleX, t),
                lerp(frame.mScaleY, next.mScaleY, t));
        frame.mDrawable.draw(canvas, mPaint);
        canvas.restore();
    }

    /**
     * Bring a time into the first loop of the animation.
     *
     * @param seconds a time, in seconds; may be negative.
     * @return the same point of the loop, from 0 up to the loop's duration.
     */
    private float wrap(float seconds) {
        final float loopSeconds = mTotalDurationMs / 1000F;

        float wrapped = seconds % loopSeconds;
        if (wrapped < 0) {
            wrapped += loopSeconds;
        }

        return wrapped;
    }

    /**
     * Linear interpolation.
     *
     * @param from the value at {@code t == 0}.
     * @param to the value at {@code t == 1}.
     * @param t the fraction of the way from {@code from} to {@code to}.
     * @return the interpolated value.
     */
    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /**
     * One frame of a {@link SimpleAnimatedSprite}: a drawable and how it is
     * placed, shown for a time.
     */
    public static final class Frame {

        /**
         * The drawable shown.
         */
        private final CanvasDrawable mDrawable;

        /**
         * How long the frame shows, in milliseconds. Positive.
         */
        private final long mDurationMs;

        /**
         * The offset of the drawable along the X axis.
         */
        private final float mOffsetX;

        /**
         * The offset of the drawable along the Y axis.
         */
        private final float mOffsetY;

        /**
         * The rotation of the drawable, in radians.
         */
        private final float mAngleRad;

        /**
         * The scale of the drawable along the X axis.
         */
        private final float mScaleX;

        /**
         * The scale of the drawable along the Y axis.
         */
        private final float mScaleY;

        /**
         * The alpha of the drawable, 0 (transparent) to 255 (opaque).
         */
        private final int mAlpha;

        /**
         * Create a new {@link Frame}.
         *
         * @param drawable the drawable to show. Must not be null.
         * @param durationMs how long the frame shows, in milliseconds. Must
         *            be positive.
         * @param offsetX the offset of the drawable along the X axis.
         * @param offsetY the offset of the drawable along the Y axis.
         * @param angleRad the rotation of the drawable, in radians.
         * @param scaleX the scale of the drawable along the X axis.
         * @param scaleY the scale of the drawable along the Y axis.
         * @param alpha the alpha of the drawable, 0 (transparent) to 255
         *            (opaque); values outside are clamped when drawn.
         *
         * @throws NullPointerException if {@code drawable} is null.
         * @throws IllegalArgumentException if {@code durationMs} is not
         *             positive.
         */
        public Frame(CanvasDrawable drawable, long durationMs, float offsetX,
                float offsetY, float angleRad, float scaleX, float scaleY,
                int alpha) {
            if (drawable == null) {
                throw new NullPointerException("drawable was null");
            }

            if (durationMs <= 0) {
                throw new IllegalArgumentException("durationMs was not positive: "
                        + durationMs);
            }

            mDrawable = drawable;
            mDurationMs = durationMs;
            mOffsetX = offsetX;
            mOffsetY = offsetY;
            mAngleRad = angleRad;
            mScaleX = scaleX;
            mScaleY = scaleY;
            mAlpha = alpha;
        }
    }

    /**
     * How the tween within a frame is eased.
     */
    public enum Interpolation {

        /**
         * Starts and ends slowly: {@code t * t * (3 - 2 * t)}.
         */
        Smoothstep {
            @Override
            public float interpolate(float fraction) {
                final float t = Maths.clamp(fraction, 0, 1);
                return t * t * (3 - 2 * t);
            }
        };

        /**
         * Ease a fraction of a frame.
         *
         * @param fraction the fraction of the frame elapsed, 0 to 1; values
         *            outside are clamped.
         * @return the fraction of the tween to apply, 0 to 1.
         */
        public abstract float interpolate(float fraction);
    }
}
