package uk.calnotra.android.util;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Helpers.
 *
 */
public class Collections {

    /**
     * Shared empty sorted set; it cannot be modified.
     */
    public static final SortedSet<?> EMPTY_SORTED_SET =
            java.util.Collections.unmodifiableSortedSet(new TreeSet<Object>());


    /**
     * @return {@link #EMPTY_SORTED_SET}, cast to the requested type.
     */
    public static final <T> SortedSet<T> emptySortedSet() {
        // The shared set is empty and cannot be modified, so one instance serves every type.
        return (SortedSet<T>) EMPTY_SORTED_SET;
    }

}
