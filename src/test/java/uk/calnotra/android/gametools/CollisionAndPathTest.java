/*
 * Exercises BoundingCircle and AndroidPath2 with small hand-picked numbers whose results can be
 * worked out by hand.
 */
package uk.calnotra.android.gametools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.calnotra.android.gametools.collision.BoundingCircle;
import uk.calnotra.android.gametools.maths.Maths;
import uk.calnotra.android.gametools.maths.vectors.Vector2;
import uk.calnotra.android.gametools.path.AndroidPath2;
import uk.calnotra.android.gametools.path.Path2Iterator;

/**
 * Tests the bounding circles that vehicles collide and land with, and the paths they fly along.
 */
@RunWith(RobolectricTestRunner.class)
public class CollisionAndPathTest {

    @Test
    public void circlesIntersectWhenCloserThanTheirRadiiAndHoldPoints() {
        final BoundingCircle circle = new BoundingCircle(0, 0, 10);
        // The centres are 15 apart. Radii 10 + 6 = 16 overlap, while 10 + 5 = 15 only touch, which
        // does not count as an intersection.
        assertTrue(circle.intersects(new BoundingCircle(15, 0, 6)));
        assertFalse(circle.intersects(new BoundingCircle(15, 0, 5)));
        // (6, 8) lies exactly 10 from the centre, so the boundary counts as inside. At (6, 8.1)
        // the distance is about 10.08.
        assertTrue(circle.containsPoint(6, 8));
        assertFalse(circle.containsPoint(6, 8.1F));
    }

    @Test
    public void circlesCopyTheirPositions() {
        final Vector2 position = Vector2.obtain(100, 0);
        final BoundingCircle circle = new BoundingCircle(position, 5);
        final BoundingCircle copy = new BoundingCircle(circle);
        // Moving the vector after construction leaves the circle where it was, so the constructor
        // keeps its own copy of the position.
        position.setTo(0, 0);
        assertTrue(circle.containsPoint(100, 0));
        circle.setPosition(position);
        assertTrue(circle.containsPoint(0, 0));
        // The copy was taken at (100, 0) and does not follow setPosition on the original.
        assertFalse(copy.containsPoint(0, 0));
    }

    @Test
    public void pathMeasuresItsPointsAndIsWalkedByDistance() {
        final AndroidPath2 path = new AndroidPath2();
        // The array holds x, y pairs, giving a 30 px leg along x. Appending (30, 40) adds a 40 px
        // leg along y, for 70 px in all.
        path.append(new float[] {0, 0, 30, 0});
        path.append(30, 40);
        assertEquals(70, path.getLength(), 0.01F);
        assertEquals(0, path.getAngle(10), 0.001F);
        // Distance 50 is 20 px into the second leg, which heads along +y.
        assertEquals(Maths.PI_OVER_2, path.getAngle(50), 0.001F);
        final Vector2 at = Vector2.obtain();
        path.getPosition(50, at);
        assertEquals(30, at.x, 0.01F);
        assertEquals(20, at.y, 0.01F);

        final Path2Iterator it = path.iterator();
        assertFalse(it.hasPrevious());
        // advanceBy returns the distance actually moved; 40 px ends 10 px into the second leg.
        assertEquals(40, it.advanceBy(40), 0.01F);
        it.getCoordinates(at);
        assertEquals(10, at.y, 0.01F);
        // Only 30 of the requested 100 px remain, so the iterator stops at the end and reports 30.
        assertEquals(30, it.advanceBy(100), 0.01F);
        assertFalse(it.hasNext());
        // The path grows as the player draws it, and the walk goes on.
        path.append(30, 50);
        assertTrue(it.hasNext());
        // Walking back from 70 px, the move is clamped at the start and returns the negative
        // distance covered.
        assertEquals(-70, it.advanceBy(-100), 0.01F);
        assertFalse(it.hasPrevious());
        // Three numbers cannot form x, y pairs.
        assertThrows(IllegalArgumentException.class, () -> path.append(new float[] {1, 2, 3}));
    }
}
