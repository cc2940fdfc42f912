package uk.calnotra.android.gametools.maths.vectors;

/**
 * A two dimensional vector that can be changed. Every setter returns the
 * vector itself, so calls can be chained.
 * 
 * @param <T> the concrete type of the vector, returned by the setters.
 * 
 */
public abstract class MutableV2<T extends MutableV2<T>> extends V2 {

    /**
     * Set the X component of this vector.
     * 
     * @param x the new X component.
     * @return this vector.
     */
    public abstract T setX(float x);

    /**
     * Set the Y component of this vector.
     * 
     * @param y the new Y component.
     * @return this vector.
     */
    public abstract T setY(float y);

    /**
     * Set both components of this vector.
     * 
     * @param x the new X component.
     * @param y the new Y component.
     * @return this vector.
     */
    public abstract T setTo(float x, float y);

    /**
     * Set this vector to the value of another.
     * 
     * @param value the vector to copy. Must not be null.
     * @return this vector.
     */
    public abstract T setTo(V2 value);

    /**
     * Set this vector to the unit vector at the specified angle.
     * 
     * @param angle the angle from the X axis, in radians.
     * @return this vector.
     */
    public abstract T setToAngle(float angle);

    /**
     * Set this vector to the vector of the specified length at the specified
     * angle.
     * 
     * @param angle the angle from the X axis, in radians.
     * @param length the length of the vector.
     * @return this vector.
     */
    public abstract T setToAngle(float angle, float length);

    /**
     * @return the length of this vector.
     */
    public abstract float length();

    /**
     * @return the square of the length of this vector.
     */
    public abstract float lengthSquared();

    /**
     * @return the angle of this vector from the X axis, in radians, in the
     *         range -&pi; to &pi;.
     */
    public abstract float angle();
}
