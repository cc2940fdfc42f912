package uk.calnotra.android.gametools.path;

import uk.calnotra.android.gametools.maths.vectors.MutableV2;

/**
 * A two dimensional path, addressed by the distance along it from its start.
 * 
 * 
 */
public interface Path2 {

    /**
     * Get the direction of the path at a distance along it.
     * 
     * @param distance the distance from the start of the path.
     * @return the angle of the path's tangent from the X axis, in radians.
     */
    float getAngle(float distance);

    /**
     * @return the length of the path.
     */
    float getLength();

    /**
     * Get the point at a distance along the path.
     * 
     * @param distance the distance from the start of the path.
     * @param position the vector to set to the point. Must not be null.
     */
    void getPosition(float distance, MutableV2<?> position);

    /**
     * @return a new iterator over this path, at its start. Will not be null.
     */
    Path2Iterator iterator();
}
