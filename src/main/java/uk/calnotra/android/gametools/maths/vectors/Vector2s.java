package uk.calnotra.android.gametools.maths.vectors;

/**
 * Helper functions for two dimensional vectors.
 * 
 * 
 */
public final class Vector2s {

    /**
     * Cannot be instantiated.
     * 
     * @throws AssertionError always.
     */
    private Vector2s() {
        throw new AssertionError("cannot instantiate");
    }

    /**
     * Calculate the angle of the vector (x, y) from the X axis.
     * 
     * @param x the X component of the vector.
     * @param y the Y component of the vector.
     * @return the angle, in radians, in the range -&pi; to &pi;. (1, 0) gives
     *         0 and (0, 1) gives &pi;/2.
     */
    public static float angleOf(final float x, final float y) {
        return (float) Math.atan2(y, x);
    }

    /**
     * Calculate the angle from the first vector to the second.
     * 
     * @param x1 the X component of the first vector.
     * @param y1 the Y component of the first vector.
     * @param x2 the X component of the second vector.
     * @param y2 the Y component of the second vector.
     * @return the angle of the second vector minus the angle of the first, in
     *         radians, in the range -2&pi; to 2&pi;.
     */
    public static float angleBetween(final float x1, final float y1,
            final float x2, final float y2) {
        return angleOf(x2, y2) - angleOf(x1, y1);
    }

    /**
     * Creates vectors of a particular type, so that generic code can make
     * new vectors.
     * 
     * @param <T> the type of vector created.
     */
    public static abstract class V2Factory<T> {

        /**
         * Create a new vector.
         * 
         * @param x the X component of the new vector.
         * @param y the Y component of the new vector.
         * @return the new vector. Will not be null.
         */
        public abstract T getInstance(float x, float y);
    }
}
