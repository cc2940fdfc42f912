package uk.calnotra.android.gametools.maths.vectors;

/**
 * A read-only view of a two dimensional vector.
 * 
 * 
 */
public abstract class V2 {

    /**
     * @return the X component of this {@link V2}.
     */
    public abstract float getX();

    /**
     * @return the Y component of this {@link V2}.
     */
    public abstract float getY();

    /**
     * Calculate the square of the distance between the specified vector and
     * this vector.
     * 
     * @param other the vector to measure the distance to. Must not be null.
     * @return a non-negative squared distance.
     * 
     * @throws NullPointerException if {@code other} is null.
     */
    public float squareDistanceTo(final V2 other) {
        if (other == null) {
            throw new NullPointerException("other was null");
        }

        final float dX = other.getX() - getX();
        final float dY = other.getY() - getY();

        return dX * dX + dY * dY;
    }

    /**
     * Copy this vector into a new {@link Vector2}, so that later changes to
     * either do not affect the other.
     * 
     * @return a new {@link Vector2} with the components of this vector. Will
     *         not be null.
     */
    public Vector2 asVector2() {
        return Vector2.obtain(this);
    }
}
