/*
 * Checks three game rules with no activity running: where LandingZone.pathLands finds a landing on
 * a flat list of x, y floats; how VehicleSpawner's interval falls as landings are counted, using
 * level1's size and vehicle factory; and that a Highscore's fields survive writing to JSON text
 * and reading back. Each test builds its own objects, so they share no state.
 */
package uk.calnotra.android.airtraffic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.calnotra.android.airtraffic.AirTrafficControlApplication;
import uk.calnotra.android.airtraffic.data.Highscore;
import uk.calnotra.android.airtraffic.game.levels.LevelConfiguration;
import uk.calnotra.android.airtraffic.game.vehicle.VehicleManager;
import uk.calnotra.android.airtraffic.game.vehicle.VehicleSpawner;
import uk.calnotra.android.gametools.collections.FloatArrayList;
import uk.calnotra.android.gametools.collision.BoundingCircle;
import uk.calnotra.android.gametools.maths.vectors.V2;
import uk.calnotra.android.gametools.maths.vectors.Vector2;

/**
 * The rules the game rests on: when a drawn path reaches a landing zone, how
 * the spawn interval shortens as vehicles land, and the saved high score.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Test
    public void aPathLandsAtItsFirstPointInTheZoneOnlyWhenTheBoundsMeetIt() {
        // The test expects (3, 4), at distance 5 from the zone's centre, to count as inside, and
        // (100, 100) to count as outside.
        final LandingZone zone = new LandingZone("runway", Vector2.obtain(0, 0), 10, new V2[0]);
        final BoundingCircle around = new BoundingCircle(0, 0, 200);
        final FloatArrayList points = new FloatArrayList(8);
        // Points are stored as x then y, so the index returned is that of a point's x. The second
        // point starts at 2.
        points.add(100);
        points.add(100);
        assertEquals("none inside", -1, zone.pathLands(points, around));

        points.add(3);
        points.add(4);
        // Only the point (3, 4) lies in the zone, and its x is at index 2.
        assertEquals("the last point", 2, zone.pathLands(points, around));
        points.add(1);
        points.add(1);
        // The new point (1, 1) at index 4 is also inside, but the first point inside, at index 2,
        // is still the one reported.
        assertEquals("the first point inside", 2, zone.pathLands(points, around));

        // The bounds are far from the zone at (1000, 1000) with radius 5, so the result is -1 even
        // though points lie inside.
        assertEquals("bounds apart", -1, zone.pathLands(points, new BoundingCircle(1000, 1000, 5)));
    }

    @Test
    public void theSpawnIntervalShortensWithLandingsUpToTheSpeedupRange() throws Exception {
        final AirTrafficControlApplication app =
                (AirTrafficControlApplication) RuntimeEnvironment.getApplication();
        final LevelConfiguration config =
                app.getLevelManager(app).getLevelConfiguration("level1", null);
        final int w = config.getWidth();
        final int h = config.getHeight();
        final VehicleManager manager =
                new VehicleManager(100, config.getVehicleFactory(), w, h, config, null);
        final VehicleSpawner spawner =
                new VehicleSpawner(manager, config.getVehicleFactory(), w, h, 4000, 3200, 75);

        assertEquals(4000, spawner.getSpawnIntervalMs());
        land(spawner, 15);
        // 4000 − 800 × 15 / 75 = 3840.
        assertEquals(3840, spawner.getSpawnIntervalMs());
        land(spawner, 60);
        // 75 landings in all reach the 3200 ms floor.
        assertEquals(3200, spawner.getSpawnIntervalMs());
        land(spawner, 25);
        // 100 landings in all, past the 75 of the range, leave it at the floor.
        assertEquals("beyond the range", 3200, spawner.getSpawnIntervalMs());
    }

    @Test
    public void aHighscoreSurvivesJson() throws Exception {
        final Highscore score = new Highscore();
        score.level = "level2";
        score.score = 7;
        score.submitted = true;

        final Highscore read = new Highscore();
        // The JSON goes through toString and is parsed again, so the read starts from text, as a
        // stored score would.
        read.initWithJSON(new JSONObject(score.addToJSON(new JSONObject()).toString()));
        assertEquals("level2", read.level);
        assertEquals(7, read.score);
        assertTrue(read.submitted);
    }

    private static void land(VehicleSpawner spawner, int landings) {
        for (int i = 0; i < landings; i++) {
            spawner.onVehicleLanded();
        }
    }
}
