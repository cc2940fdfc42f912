package uk.calnotra.android.gametools.path;

import java.util.Iterator;

import uk.calnotra.android.gametools.maths.vectors.MutableV2;

/**
 * A cursor that moves along a {@link Path2}. The {@link Iterator} methods
 * return no element: the cursor itself is read through
 * {@link #getCoordinates(MutableV2)}, {@link #getAngle()} and
 * {@link #getDistance()}.
 * 
 * 
 */
public interface Path2Iterator extends Iterator<Void> {

    /**
     * @return true if the cursor is not at the start of the path.
     */
    boolean hasPrevious();

    /**
     * Move the cursor back.
     * 
     * @return null.
     */
    Void previous();

    /**
     * Move the cursor along the path, staying within the path.
     * 
     * @param distance the distance to move; negative moves back.
     * @return the distance actually moved.
     */
    float advanceBy(float distance);

    /**
     * @return the angle of the path at the cursor, in radians.
     */
    float getAngle();

    /**
     * Get the point at the cursor.
     * 
     * @param dest the vector to set to the point. Must not be null.
     */
    void getCoordinates(MutableV2<?> dest);

    /**
     * @return the distance of the cursor from the start of the path.
     */
    float getDistance();
}
