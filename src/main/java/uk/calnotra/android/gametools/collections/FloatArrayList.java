package uk.calnotra.android.gametools.collections;

/**
 * A {@link FloatList} backed by a {@code float} array that grows as needed.
 * 
 * 
 */
public class FloatArrayList implements FloatList {

    /**
     * The values; only the first {@link #mSize} are in the list.
     */
    private float[] mValues;

    /**
     * The number of values in the list.
     */
    private int mSize;

    /**
     * Create a new, empty {@link FloatArrayList}.
     * 
     * @param capacity the number of values to make room for before the
     *            array has to grow. Must not be negative.
     * 
     * @throws IllegalArgumentException if {@code capacity} is negative.
     */
    public FloatArrayList(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity was negative: "
                    + capacity);
        }

        mValues = new float[capacity];
        mSize = 0;
    }

    @Override
    public int size() {
        return mSize;
    }

    @Override
    public boolean isEmpty() {
        return mSize == 0;
    }

    @Override
    public float get(int index) {
        checkIndex(index);

        return mValues[index];
    }

    @Override
    public boolean add(float value) {
        if (mSize == mValues.length) {
            // Doubles the array, and gives an empty one room to start.
            final float[] grown = new float[Math.max(8, mValues.length * 2)];
            System.arraycopy(mValues, 0, grown, 0, mSize);
            mValues = grown;
        }

        mValues[mSize++] = value;
        return true;
    }

    @Override
    public float remove(int index) {
        checkIndex(index);

        final float removed = mValues[index];
        // Moves the values after the index down by one; removing the last value moves nothing.
        System.arraycopy(mValues, index + 1, mValues, index, mSize - index - 1);
        mSize--;

        return removed;
    }

    @Override
    public void clear() {
        // The array is kept, so refilling the list does not allocate.
        mSize = 0;
    }

    /**
     * @param index an index to check.
     * 
     * @throws IndexOutOfBoundsException if {@code index} is outside the list.
     */
    private void checkIndex(int index) {
        // The array may be longer than the list, so the size is checked, not the array.
        if (index < 0 || index >= mSize) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: "
                    + mSize);
        }
    }
}
