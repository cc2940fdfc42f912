package uk.calnotra.android.gametools.path;

import android.graphics.Path;
import android.graphics.PathMeasure;

import uk.calnotra.android.gametools.maths.vectors.MutableV2;
import uk.calnotra.android.gametools.maths.vectors.Vector2s;

/**
 * Represents a path backed by an Android {@link Path}.
 * 
 * 
 */
public class AndroidPath2 implements Path2 {

    /**
     * The underlying {@link Path}.
     */
    private final Path mPath;

    /**
     * The {@link PathMeasure} for the  {@link #mPath}.
     */
    private final PathMeasure mPathMeasure;

    /**
     * Scratch space for a position or tangent read from {@link #mPathMeasure}.
     */
    private final float[] mTmp = new float[2];

    public AndroidPath2() {
        // The path starts empty.
        mPath = new Path();
        mPathMeasure = new PathMeasure();
    }

    /**
     * Append the specified points to this {@link AndroidPath2}.
     * <p>
     * The numbers specified should be an X then Y component, so:
     * 
     * <pre>
     * [0, 0, 10, 10, 5, 50]
     * </pre>
     * 
     * is equivalent to three points:
     * 
     * <pre>
     * [(0, 0), (10, 10), (5, 50)]
     * </pre>
     * 
     * 
     * @param points the points to append. Must not be null and must contain an
     *            even number of elements.
     * 
     * @throws NullPointerException if {@code points} is null.
     * @throws IllegalArgumentException if {@code points.length} is not even.
     */
    public void append(float[] points) {
        if (points == null) {
            throw new NullPointerException("points was null");
        }
        // Every point needs both an X and a Y, so an odd count cannot form whole points.
        if (points.length % 2 != 0) {
            throw new IllegalArgumentException("points was not of even length: "
                    + points.length);
        }

        // One entry is reserved per point, e.g. 6 floats reserve 3.
        mPath.incReserve(points.length / 2);

        for (int i = 0; i < points.length; i += 2) {
            append(points[i], points[i + 1]);
        }
    }

    /**
     * Append the point (x, y) to this {@link AndroidPath2}.
     * 
     * @param x the X-axis component of the point.
     * @param y the Y-axis component of the point.
     */
    public void append(float x, float y) {
        // The first point starts the path; every later one adds a straight line to it.
        if (mPath.isEmpty()) {
            mPath.moveTo(x, y);
        } else {
            mPath.lineTo(x, y);
        }
        mPathMeasure.setPath(mPath, false);
    }

    @Override
    public float getAngle(float distance) {
        float result = 0;
        // An empty path has no tangent, so its angle stays 0.
        if (mPathMeasure.getPosTan(distance, null, mTmp)) {
            result = Vector2s.angleOf(mTmp[0], mTmp[1]);
        }
        return result;
    }

    @Override
    public float getLength() {

        return mPathMeasure.getLength();
    }

    @Override
    public void getPosition(float distance, MutableV2<?> position) {
        if (position == null) {
            throw new NullPointerException("position was null");
        }
        // An empty path has no point, so the position is left unchanged.
        if (mPathMeasure.getPosTan(distance, mTmp, null)) {
            position.setTo(mTmp[0], mTmp[1]);
        }
    }

    @Override
    public Path2Iterator iterator() {
        return new DistancePath2Iterator(this);
    }

}
