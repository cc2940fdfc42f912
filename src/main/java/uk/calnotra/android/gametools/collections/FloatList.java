package uk.calnotra.android.gametools.collections;

/**
 * An ordered list of {@code float} values, kept without boxing.
 * 
 * 
 */
public interface FloatList {

    /**
     * @return the number of values in this list.
     */
    int size();

    /**
     * @return true if this list holds no values.
     */
    boolean isEmpty();

    /**
     * Get a value.
     * 
     * @param index the index of the value, from 0 to {@code size() - 1}.
     * @return the value at {@code index}.
     * 
     * @throws IndexOutOfBoundsException if {@code index} is outside the list.
     */
    float get(int index);

    /**
     * Append a value to the end of this list.
     * 
     * @param value the value to append.
     * @return true, as the list always changes.
     * 
     * @throws UnsupportedOperationException if this list cannot be changed.
     */
    boolean add(float value);

    /**
     * Remove a value, moving the values after it down by one.
     * 
     * @param index the index of the value, from 0 to {@code size() - 1}.
     * @return the value removed.
     * 
     * @throws IndexOutOfBoundsException if {@code index} is outside the list.
     * @throws UnsupportedOperationException if this list cannot be changed.
     */
    float remove(int index);

    /**
     * Remove every value from this list.
     * 
     * @throws UnsupportedOperationException if this list cannot be changed.
     */
    void clear();
}
