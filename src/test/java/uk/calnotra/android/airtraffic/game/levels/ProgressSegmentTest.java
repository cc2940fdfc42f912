package uk.calnotra.android.airtraffic.game.levels;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks how ProgressSegment maps a part's progress into the whole load's.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressSegmentTest {

    @Test
    public void nestedSegmentsAndItemsMapIntoTheParentRange() {
        final List<String> reports = new ArrayList<String>();
        final ProgressSegment whole = new ProgressSegment(20, 60, 200,
                (done, max) -> reports.add(done + "/" + max));
        // The second half of the whole, which runs from 20 to 60 of 200.
        final ProgressSegment part = new ProgressSegment(50, 100, 100, whole);

        part.reportProgressPercent(0);
        part.setItemCount(2);
        part.reportItemDone();
        part.reportItemDone();

        assertEquals(Arrays.asList("40/200", "50/200", "60/200"), reports);
    }
}
