package uk.calnotra.android.util;

import java.util.SortedSet;

/**
 * Helpers.
 *
 */
public class Collections {

    /**
     * Shared empty sorted set; currently null.
     */
    public static final SortedSet<?> EMPTY_SORTED_SET = null;


    /**
     * @return {@link #EMPTY_SORTED_SET}, cast to the requested type.
     */
    public static final <T> SortedSet<T> emptySortedSet() {
        // The shared field is null, so callers receive null and must check it before use.
        return (SortedSet<T>) EMPTY_SORTED_SET;
    }

}
