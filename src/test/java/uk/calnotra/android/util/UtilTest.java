/*
 * Checks that enum look-up by name ignores case and falls back to a default, that the empty sorted
 * set refuses additions, and that the float list grows from any starting capacity, shifts on
 * removal and is bounded by its size. It also checks that an unmodifiable view follows its list
 * and refuses every change.
 */
package uk.calnotra.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.SortedSet;

import org.junit.Test;

import uk.calnotra.android.gametools.collections.FloatArrayList;
import uk.calnotra.android.gametools.collections.FloatList;
import uk.calnotra.android.gametools.collections.PrimitiveCollections;

/**
 * Tests the helpers the engine and the levels rest on: enum look-up by name, the empty sorted
 * set and the float lists that hold a path's points.
 */
public class UtilTest {

    private enum Size { Small, Large }

    @Test
    public void enumsAreFoundByNameIgnoringCaseOrFallBack() {
        assertSame(Size.Large, Enums.forName("large", Size.Small, Size.values()));
        // "medium" matches no constant and null matches none either; both give the fallback,
        // Small.
        assertSame(Size.Small, Enums.forName("medium", Size.Small, Size.values()));
        assertSame(Size.Small, Enums.forName(null, Size.Small, Size.values()));
    }

    @Test
    public void emptySortedSetIsEmptyAndReadOnly() {
        final SortedSet<String> set = Collections.emptySortedSet();
        assertTrue(set.isEmpty());
        assertThrows(UnsupportedOperationException.class, () -> set.add("level1"));
    }

    @Test
    public void floatListGrowsAndShiftsOnRemove() {
        // A capacity of 2 with 20 adds makes the list grow several times.
        final FloatArrayList list = new FloatArrayList(2);
        for (int i = 0; i < 20; i++) {
            list.add(i);
        }
        assertEquals(20, list.size());
        assertEquals(19F, list.get(19), 0F);

        // remove returns the removed value and moves later items left, so index 5 then holds 6.
        assertEquals(5F, list.remove(5), 0F);
        assertEquals(6F, list.get(5), 0F);
        // After the first removal, 19 sits at index 18, the last one.
        assertEquals(19F, list.remove(18), 0F);
        assertEquals(18, list.size());
        // The array is longer than the list, so the size bounds it.
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(18));

        // Even a capacity of zero must make room on the first add.
        final FloatArrayList empty = new FloatArrayList(0);
        empty.add(1);
        assertEquals(1F, empty.get(0), 0F);
        list.clear();
        assertTrue(list.isEmpty());
    }

    @Test
    public void unmodifiableFloatListFollowsTheListAndRefusesChanges() {
        final FloatList list = new FloatArrayList(4);
        // The view reads through to the list, so the later add shows up in it.
        final FloatList view = PrimitiveCollections.unmodifiableFloatList(list);
        list.add(3);
        assertEquals(1, view.size());
        assertEquals(3F, view.get(0), 0F);
        assertThrows(UnsupportedOperationException.class, () -> view.add(1));
        assertThrows(UnsupportedOperationException.class, () -> view.remove(0));
        assertThrows(UnsupportedOperationException.class, view::clear);
        // The refused calls leave the underlying list unchanged.
        assertEquals(1, list.size());
    }
}
