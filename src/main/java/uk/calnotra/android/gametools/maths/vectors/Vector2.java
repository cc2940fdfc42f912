package uk.calnotra.android.gametools.maths.vectors;

import android.util.FloatMath;

/**
 * Represents a two dimensional vector with a pair of floating point numbers.
 * 
 * 
 */
public final class Vector2 extends MutableV2<Vector2> {

    /**
     * A {@link Vector2s.V2Factory} that produces {@link Vector2} instances.
     */
    public static final Vector2s.V2Factory<Vector2> FACTORY = new Vector2Factory();

    /**
     * The X component of this {@link Vector2}.
     */
    public float x;

    /**
     * The Y component of this {@link Vector2}.
     */
    public float y;

    /**
     * Constructs a new, fully specified {@link Vector2}.
     * 
     * @param x an X component value.
     * @param y a Y component value.
     */
    private Vector2(final float x, final float y) {
        // The constructor is private, so instances come only from obtain, clone and FACTORY.
        this.x = x;
        this.y = y;
    }

    /**
     * Obtain a {@link Vector2} instance initialised to the specified
     * {@link V2} value.
     * 
     * @param vector the values to initialise to the new {@link Vector2} to.
     * @return a {@link Vector2} instance. Will not be null.
     */
    public static Vector2 obtain(final V2 vector) {

        // Only the component values are copied, so later changes to vector do not affect the
        // result.
        return new Vector2(vector.getX(), vector.getY());
    }

    /**
     * Obtain a {@link Vector2} instance initialised to the specified values.
     * 
     * @param x an X component value.
     * @param y a Y component value.
     * @return a {@link Vector2} instance. Will not be null.
     */
    public static Vector2 obtain(final float x, final float y) {

        return new Vector2(x, y);
    }

    /**
     * Obtain a {@link Vector2} instance initialised to {@code [0, 0]}.
     * 
     * @return a {@link Vector2} instance. Will not be null.
     */
    public static Vector2 obtain() {

        return obtain(0, 0);
    }

    @Override
    public final float getX() {
        return x;
    }

    @Override
    public final float getY() {
        return y;
    }

    @Override
    public Vector2 setX(final float x) {
        // Setters return this so that calls can be chained.
        this.x = x;
        return this;
    }

    @Override
    public Vector2 setY(final float y) {
        this.y = y;
        return this;
    }

    @Override
    public Vector2 clone() {
        // A new, independent Vector2 is built through obtain, so changes to the copy leave this
        // one alone.
        return Vector2.obtain(x, y);
    }

    /**
     * Set the components of this {@link Vector2} to 0.
     * 
     * @return this {@link Vector2}, cleared.
     */
    public Vector2 clear() {
        x = 0;
        y = 0;

        return this;
    }

    /**
     * Reverse the direction of this {@link Vector2}.
     * 
     * @return this {@link Vector2}, inverted.
     */
    public Vector2 invert() {
        x = -x;
        y = -y;

        return this;
    }

    /**
     * Scale this {@link Vector2} to the specified length without altering
     * its direction.
     * 
     * @param length the new length for this {@link Vector2}. Must not be
     *            negative or not a number.
     * 
     * @return this {@link Vector2}, resized.
     */
    public Vector2 resizeTo(final float length) {
        // The direction comes from normalise. A zero-length vector has no direction, and resizing
        // it leaves NaN components.
        normalise().scaleBy(length);
        return this;
    }

    /**
     * Scale this {@link Vector2}.
     * 
     * @param length the factor by which to multiply this {@link Vector2}.
     * 
     * @return this {@link Vector2}, scaled.
     */
    public Vector2 scaleBy(final float length) {

        // The factor multiplies both components. A negative factor reverses the direction, and 0
        // gives the zero vector.
        x *= length;
        y *= length;

        return this;
    }

    /**
     * Normalise this {@link Vector2}.
     * 
     * @return this {@link Vector2}, normalised.
     */
    public Vector2 normalise() {

        // Example: (3, 4) has length 5, factor 0.2, giving (0.6, 0.8). For a zero vector the
        // factor is infinite and the components become NaN.
        final float factor = 1f / length();
        x *= factor;
        y *= factor;
        return this;
    }

    /**
     * Subtract a {@link Vector2} from this {@link Vector2}.
     * 
     * @param vector the {@link Vector2} to subtract from this {@link Vector2}.
     *            Must not be null.
     * @return this {@link Vector2}, minus {@code vector}.
     * 
     * @throws NullPointerException if {@code vector} is null.
     */
    public Vector2 subtract(final Vector2 vector) {

        // Fields are read directly, skipping the getter calls of the V2 overload.
        x -= vector.x;
        y -= vector.y;

        return this;
    }

    /**
     * Subtract a {@link V2} from this {@link Vector2}.
     * 
     * @param vector the {@link V2} to subtract from this {@link Vector2}.
     *            Must not be null.
     * @return this {@link Vector2}, minus {@code vector}.
     * 
     * @throws NullPointerException if {@code vector} is null.
     */
    public Vector2 subtract(final V2 vector) {

        x -= vector.getX();
        y -= vector.getY();

        return this;
    }

    /**
     * Subtract a vector from this {@link Vector2}.
     * 
     * @param dX the x-axis component of the vector to subtract from this
     *            vector.
     * @param dY the y-axis component of the vector to subtract from this
     *            vector.
     * 
     * @return this {@link Vector2}, minus the specified vector.
     */
    public Vector2 subtract(final float dX, final float dY) {

        x -= dX;
        y -= dY;

        return this;
    }

    /**
     * Add a {@link Vector2} to this {@link Vector2}.
     * 
     * @param vector the {@link Vector2} to add to this {@link Vector2}.
     *            Must not be null.
     * @return this {@link Vector2}, plus {@code vector}.
     * 
     * @throws NullPointerException if {@code vector} is null.
     */
    public Vector2 add(final Vector2 vector) {
        x += vector.x;
        y += vector.y;

        return this;
    }

    /**
     * Add a {@link V2} to this {@link Vector2}.
     * 
     * @param vector the {@link V2} to add to this {@link Vector2}.
     *            Must not be null.
     * @return this {@link Vector2}, plus {@code vector}.
     * 
     * @throws NullPointerException if {@code vector} is null.
     */
    public Vector2 add(final V2 vector) {
        x += vector.getX();
        y += vector.getY();

        return this;
    }

    /**
     * Add a vector to this {@link Vector2}.
     * 
     * @param dX the x-axis component of the vector to add to this vector.
     * @param dY the y-axis component of the vector to add to this vector.
     * 
     * @return this {@link Vector2}, plus the specified vector.
     */
    public Vector2 add(final float dX, final float dY) {

        x += dX;
        y += dY;

        return this;
    }

    /**
     * Constrain this vector.
     * <p>
     * If the current length of this {@link Vector2} is greater than
     * {@code length}, its length will be set to {@code length}.
     * 
     * @param length the maximum length for this {@link Vector2}. Must not be
     *            negative or not a number.
     * @return this {@link Vector2}.
     * 
     * @throws IllegalArgumentException if {@code length} is negative.
     */
    public Vector2 constrainTo(final float length) {
        // NaN passes this check, because comparisons with NaN are false.
        if (length < 0f) {
            throw new IllegalArgumentException("length was negative: "
                    + length);
        }

        final Vector2 result;

        // A limit of 0 clears directly, so the result is exactly zero without going through
        // resizeTo.
        if (length == 0f) {
            result = clear();
        } else {

            // The vector only ever shrinks. A zero vector never reaches resizeTo, so no zero
            // length is normalised. Example: (6, 8) constrained to 5 becomes (3, 4).
            if (length() > length) {
                resizeTo(length);
            }
            result = this;
        }

        return result;
    }

    @Override
    public Vector2 setTo(final float x, final float y) {
        this.x = x;
        this.y = y;

        return this;
    }

    @Override
    public Vector2 setTo(final V2 value) {

        x = value.getX();
        y = value.getY();

        return this;
    }

    /**
     * Set the value of this {@link Vector2} to that of another.
     * 
     * @param vector the {@link Vector2} to copy values from. Must not be null.
     * @return this {@link Vector2}.
     */
    public Vector2 setTo(final Vector2 vector) {

        x = vector.x;
        y = vector.y;

        return this;
    }

    @Override
    public final Vector2 setToAngle(final float angle) {
        // The angle is in radians from the X axis and gives a unit vector: 0 gives (1, 0), π/2
        // gives about (0, 1).
        x = FloatMath.cos(angle);
        y = FloatMath.sin(angle);

        return this;
    }

    @Override
    public final Vector2 setToAngle(final float angle, final float length) {
        // The unit vector is scaled after it is built, e.g. angle 0 and length 3 give (3, 0).
        return setToAngle(angle).scaleBy(length);
    }

    /**
     * Add the specified velocity, multiplied by the specified time to this
     * vector.
     * 
     * @param velocity the velocity to add to this vector.
     * @param time the duration over which the velocity vector was generated.
     * @return this {@link Vector2}.
     */
    public Vector2 addVelocity(final V2 velocity, final float time) {

        // One Euler step: velocity (10, 0) over time 0.5 adds (5, 0).
        x += velocity.getX() * time;
        y += velocity.getY() * time;

        return this;
    }

    /**
     * Add the specified velocity, multiplied by the specified time to this
     * vector.
     * 
     * @param velocity the velocity to add to this vector.
     * @param time the duration over which the velocity vector was generated.
     * @return this {@link Vector2}.
     */
    public Vector2 addVelocity(final Vector2 velocity, final float time) {

        x += velocity.x * time;
        y += velocity.y * time;

        return this;
    }

    @Override
    public final float lengthSquared() {
        // No square root is taken, so compare it with squared thresholds.
        return x * x + y * y;
    }

    @Override
    public final float length() {

        // Computed in double by Math.sqrt and narrowed to float.
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the distance between the specified vector and this vector.
     * 
     * @param vector to use to calculate the distance between this vector and
     *            it.
     * @return a non-negative distance.
     */
    public final float distanceTo(final Vector2 vector) {
        final float dX = vector.x - x;
        final float dY = vector.y - y;

        return (float) Math.sqrt(dX * dX + dY * dY);

    }

    /**
     * Calculate the square of the distance between the specified vector and
     * this vector.
     * 
     * @param vector to use to calculate the distance from this vector to it.
     * @return a non-negative distance.
     */
    public final float squareDistanceTo(final Vector2 vector) {
        final float dX = vector.x - x;
        final float dY = vector.y - y;

        // Compare this with r * r to test distance against r without a square root.
        return dX * dX + dY * dY;

    }

    /**
     * Get the angle between this vector and the specified vector.
     * 
     * @param vector the vector to calculate the angle to.
     * @return the angle between this vector and {@code vector}.
     */
    public final float angleTo(final Vector2 vector) {
        return Vector2s.angleBetween(this.x, this.y, vector.x, vector.y);
    }

    @Override
    public final float angle() {
        return Vector2s.angleOf(x, y);
    }

    /**
     * Calculate and return the dot product of this {@link Vector2} with the
     * specified {@link Vector2}.
     * 
     * @param vector the {@link Vector2} to multiply with this {@link Vector2}.
     * @return the dot product.
     */
    public final float dot(final Vector2 vector) {
        // Example: (1, 2) · (3, 4) = 11. It is 0 when the vectors are perpendicular.
        return x * vector.x + y * vector.y;
    }

    /**
     * A {@link Vector2s.V2Factory} that produces {@link Vector2} instances.
     */
    private static final class Vector2Factory extends Vector2s.V2Factory<Vector2> {

        /**
         * Default constructor.
         */
        public Vector2Factory() {
        }

        @Override
        public Vector2 getInstance(final float x, final float y) {
            // Lets generic code create Vector2 instances through Vector2s.V2Factory.
            return Vector2.obtain(x, y);
        }
    }
}
