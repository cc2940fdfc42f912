package uk.calnotra.android.util;

/**
 * Helpers for enums.
 *
 */
public final class Enums {

    /**
     * Helper cannot be instantiated.
     */
    private Enums() {
    }

    /**
     * Finds the constant whose {@link Enum#name()} equals {@code name},
     * ignoring case, so that "center" finds {@code Center}.
     *
     * @param name the name to look for. May be null.
     * @param fallback the value to return when {@code name} is null or no
     *            constant has that name. May be null.
     * @param values the constants to search, usually {@code T.values()}. Must
     *            not be null.
     * @return the constant named {@code name}, or {@code fallback}.
     *
     * @throws NullPointerException if {@code values} is null.
     */
    public static <T extends Enum<T>> T forName(final String name,
            final T fallback, final T[] values) {
        if (values == null) {
            throw new NullPointerException("values was null");
        }

        T result = fallback;

        if (name != null) {
            for (T value : values) {
                if (value.name().equalsIgnoreCase(name)) {
                    result = value;
                    break;
                }
            }
        }

        return result;
    }
}
