package uk.calnotra.android.gametools.maths;

/**
 * A collection of maths-related constants and helper functions.
 * 
 * 
 */
public final class Maths {

    /**
     * A general constant. (180/PI)
     */
    private static final float ONE_EIGHTY_OVER_PI = 57.29577951F;

    /**
     * A &pi; constant.
     */
    public static final float PI_F = 3.14159265F;

    /**
     * A &pi;/2 constant.
     */
    public static final float PI_OVER_2 = 1.57079633F;

    /**
     * A &pi;/4 constant.
     */
    public static final float PI_OVER_4 = 0.78539816F;

    /**
     * Cannot be instantiated.
     * 
     * @throws AssertionError always.
     */
    private Maths() {
        // Throwing here also stops creation through reflection, not only through ordinary calls.
        throw new AssertionError("cannot instantiate");
    }

    /**
     * Convert radians to degrees.
     * 
     * @param radians the number of radians.
     * @return the number of degrees.
     */
    public static final float degrees(final float radians) {
        // 180/π ≈ 57.2958, so π/2 radians gives 90 degrees.
        return radians * ONE_EIGHTY_OVER_PI;
    }

    /**
     * Convert degrees to radians.
     * 
     * @param degrees the number of degrees.
     * @return the number of radians.
     */
    public static final float radians(final float degrees) {
        // 90 / 57.2958 ≈ 1.5708, which is π/2.
        return degrees / ONE_EIGHTY_OVER_PI;
    }

    /**
     * Calculate and return a number in the specified range.
     * 
     * @param value the value to clamp.
     * @param min minimum returnable value (inclusive).
     * @param max maximum returnable value (inclusive).
     * @return a number where {@code min <= value <= max}.
     * 
     * @throws IllegalArgumentException if {@code min > max}.
     */
    public static final float clamp(final float value, final float min,
            final float max) {
        // An inverted range fails here rather than quietly returning max. NaN bounds pass this
        // check, because comparisons with NaN are false.
        if (min > max) {
            throw new IllegalArgumentException(String.format(
                    "min was greater than max: min: %f, max: %f", min, max));

        }

        final float result;

        // A NaN value fails both comparisons and is returned unchanged.
        if (value < min) {
            result = min;
        } else if (value > max) {
            result = max;
        } else {
            result = value;
        }

        return result;
    }

}
