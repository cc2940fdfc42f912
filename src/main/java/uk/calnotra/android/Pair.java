package uk.calnotra.android;

/**
 * An immutable pair of two values, either of which may be null.
 * <p>
 * Two pairs are equal when both their first and their second values are
 * equal, so pairs can be kept in hash based collections.
 *
 * @param <A> the type of the first value.
 * @param <B> the type of the second value.
 */
public final class Pair<A, B> {

    /**
     * The first value. May be null.
     */
    private final A mFirst;

    /**
     * The second value. May be null.
     */
    private final B mSecond;

    /**
     * Constructs a new {@link Pair}; see {@link #make(Object, Object)}.
     *
     * @param first the first value. May be null.
     * @param second the second value. May be null.
     */
    private Pair(final A first, final B second) {
        mFirst = first;
        mSecond = second;
    }

    /**
     * Make a new {@link Pair} of the specified values.
     *
     * @param first the first value. May be null.
     * @param second the second value. May be null.
     * @return a new {@link Pair}. Will not be null.
     */
    public static <A, B> Pair<A, B> make(final A first, final B second) {
        return new Pair<A, B>(first, second);
    }

    /**
     * @return the first value. May be null.
     */
    public A first() {
        return mFirst;
    }

    /**
     * @return the second value. May be null.
     */
    public B second() {
        return mSecond;
    }

    /**
     * A {@link Pair} equals another {@link Pair} whose first values are equal
     * and whose second values are equal; two nulls count as equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof Pair)) {
            return false;
        }

        final Pair<?, ?> pair = (Pair<?, ?>) other;
        return equal(mFirst, pair.mFirst) && equal(mSecond, pair.mSecond);
    }

    /**
     * Combines the hash codes of both values, a null value counting as 0.
     */
    @Override
    public int hashCode() {
        final int firstHash = mFirst == null ? 0 : mFirst.hashCode();
        final int secondHash = mSecond == null ? 0 : mSecond.hashCode();

        return 31 * firstHash + secondHash;
    }

    /**
     * Null-safe equality.
     *
     * @param a a value. May be null.
     * @param b another value. May be null.
     * @return true if both are null or {@code a.equals(b)}.
     */
    private static boolean equal(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
