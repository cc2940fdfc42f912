/*
 * Walks a Path2 as one float distance from its start, answering angle and point queries by asking
 * the path at that distance; advanceBy moves it by clamped amounts, while next and previous jump
 * straight to the end or start.
 */
package uk.calnotra.android.gametools.path;

import uk.calnotra.android.gametools.maths.Maths;
import uk.calnotra.android.gametools.maths.vectors.MutableV2;

public class DistancePath2Iterator implements Path2Iterator {

    /**
     * The path walked.
     */
    private final Path2 mPath;

    /**
     * Distance from the path's start; begins at 0 by default and is set only by advanceBy, next
     * and previous.
     */
    private float mPosition;

    /**
     * Create a new {@link DistancePath2Iterator} at the start of a path.
     * 
     * @param path the path to walk. Must not be null.
     * 
     * @throws NullPointerException if {@code path} is null.
     */
    public DistancePath2Iterator(Path2 path) {
        if (path == null) {
            throw new NullPointerException("path was null");
        }

        mPath = path;
    }

    @Override
    public float advanceBy(float distance) {
        // Clamped to the path, so the return can be shorter than asked: on a path of length 10 at
        // 8, advanceBy(5) lands on 10 and returns 2.
        float newPos = Maths.clamp(mPosition + distance, 0, mPath.getLength());
        float advanced = newPos - mPosition;
        mPosition = newPos;
        return advanced;
    }

    @Override
    public float getAngle() {
        return mPath.getAngle(mPosition);
    }

    @Override
    public void getCoordinates(MutableV2<?> dest) {
        mPath.getPosition(mPosition, dest);
    }

    @Override
    public float getDistance() {
        return mPosition;
    }

    @Override
    public boolean hasNext() {
        // On a path of length 0 this is false from the start.
        return mPosition < mPath.getLength();
    }

    @Override
    public boolean hasPrevious() {
        return mPosition > 0;
    }

    @Override
    public Void next() {
        mPosition = mPath.getLength();
        return null;
    }

    @Override
    public Void previous() {
        mPosition = 0;
        return null;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove nodes from the path.");
    }
}
