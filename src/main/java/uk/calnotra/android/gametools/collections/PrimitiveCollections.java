package uk.calnotra.android.gametools.collections;

/**
 * Helper functions for the primitive collections.
 * 
 * 
 */
public final class PrimitiveCollections {

    /**
     * Cannot be instantiated.
     * 
     * @throws AssertionError always.
     */
    private PrimitiveCollections() {
        throw new AssertionError("cannot instantiate");
    }

    /**
     * Get a read-only view of a {@link FloatList}. The view follows changes
     * made to {@code list}; its own mutators throw
     * {@link UnsupportedOperationException}.
     * 
     * @param list the list to view. Must not be null.
     * @return the read-only view. Will not be null.
     * 
     * @throws NullPointerException if {@code list} is null.
     */
    public static FloatList unmodifiableFloatList(FloatList list) {
        if (list == null) {
            throw new NullPointerException("list was null");
        }

        return new UnmodifiableFloatList(list);
    }

    /**
     * A read-only view of a {@link FloatList}.
     */
    private static final class UnmodifiableFloatList implements FloatList {

        /**
         * The list viewed.
         */
        private final FloatList mList;

        /**
         * Constructs a new {@link UnmodifiableFloatList}.
         * 
         * @param list the list to view. Must not be null.
         */
        public UnmodifiableFloatList(FloatList list) {
            mList = list;
        }

        @Override
        public int size() {
            return mList.size();
        }

        @Override
        public boolean isEmpty() {
            return mList.isEmpty();
        }

        @Override
        public float get(int index) {
            return mList.get(index);
        }

        @Override
        public boolean add(float value) {
            throw new UnsupportedOperationException("the list is read-only");
        }

        @Override
        public float remove(int index) {
            throw new UnsupportedOperationException("the list is read-only");
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException("the list is read-only");
        }
    }
}
