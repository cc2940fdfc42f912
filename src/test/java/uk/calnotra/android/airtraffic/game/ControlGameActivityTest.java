/*
 * Drives ControlGameActivity through Robolectric lifecycle controllers and checks the saved-game
 * JSON it is expected to leave in, and read from, the default shared preferences. The StartAppTest
 * helpers launch a game and poll the main looper until it runs. create() first writes the level
 * preference, the snapshot and the intent extra, then builds the activity, and levelOf reads the
 * chosen level back out of the saved instance state. The load test replaces the AsyncTask executor
 * with a list, so each load runs only when runAll is called, at a chosen point between lifecycle
 * steps.
 */
package uk.calnotra.android.airtraffic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.calnotra.android.airtraffic.StartAppTest.idleUntil;
import static uk.calnotra.android.airtraffic.StartAppTest.startGame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import uk.co.bigfungames.android.flightfrenzy.lite2.R;
import uk.calnotra.android.airtraffic.AirTrafficControlApplication;
import uk.calnotra.android.airtraffic.game.vehicle.Vehicle;
import uk.calnotra.android.airtraffic.hacks.Globals;

/**
 * Runs the game activity through its lifecycle: the snapshot a stopped game
 * saves and the next launch restores, the music across pause, resume and
 * restart, a load that could not start the game, and where onCreate takes the
 * level name from.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlGameActivityTest {

    /**
     * The preference key of the saved-game JSON, shortened because every test reads or writes it.
     */
    private static final String SNAPSHOT = ControlGameActivity.PREF_KEY_JSON_DATA;

    /**
     * The store the activity is expected to keep its snapshot and current-level preference in, so
     * the tests can read and plant both.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void stoppingSavesTheGameAndTheNextLaunchRestoresIt() throws Exception {
        // A first launch with no snapshot. After destroy, the snapshot must name level1 and hold a
        // landed count of 0.
        ActivityController<ControlGameActivity> game = startGame(intentFor("level1"));
        game.pause().stop().destroy();
        // getString falls back to null, so the test cannot get past this line unless the stop
        // wrote a snapshot.
        JSONObject saved = new JSONObject(prefs.getString(SNAPSHOT, null));
        assertEquals("level1", saved.getString("level-name"));
        assertEquals(0, saved.getInt(LevelComponent.JSON_KEY_LANDED_COUNT));

        // Two vehicles at (-50, -40) and (50, 40), each heading right with speed 1, so each can be
        // matched to its start by the sign of its y.
        final JSONArray written = new JSONArray().put(vehicle(-50, -40)).put(vehicle(50, 40));
        // Replaces the saved snapshot with one whose landed count is 3. commit() stores it before
        // the next launch reads it.
        prefs.edit().putString(SNAPSHOT, new JSONObject().put("level-name", "level1")
                .put(LevelComponent.JSON_KEY_LANDED_COUNT, 3).put("vehicles", written)
                .toString()).commit();
        game = startGame(intentFor("level1"));
        // The launch must consume the snapshot, so whatever is saved later comes only from the
        // second stop.
        assertFalse("the snapshot is removed once read", prefs.contains(SNAPSHOT));
        final long until = System.currentTimeMillis() + 300;
        // Lets about 300 ms of real time pass, idling the main looper, so the restored vehicles
        // move before the game is saved again.
        idleUntil("the game to run a while", () -> System.currentTimeMillis() > until);
        game.pause().stop().destroy();

        // A landed count of 3 here can only come from the planted snapshot, so it shows the
        // restore took place.
        saved = new JSONObject(prefs.getString(SNAPSHOT, null));
        assertEquals(3, saved.getInt(LevelComponent.JSON_KEY_LANDED_COUNT));
        final JSONArray restored = saved.getJSONArray("vehicles");
        assertEquals(restored.toString(), 2, restored.length());
        for (int i = 0; i < 2; i++) {
            // Both fly to the right at up to 40 px/s, so y stays and x moves on a little.
            final JSONObject v = restored.getJSONObject(i);
            final double y = v.getDouble(Vehicle.JSON_KEY_Y);
            // x becomes the distance moved from the start x, which is -50 for the vehicle with
            // negative y and 50 for the other. For example, a saved x of -30 with y -40 gives 20.
            final double x = v.getDouble(Vehicle.JSON_KEY_X) - (y < 0 ? -50 : 50);
            // y must stay within 1 of its start, since both vehicles head straight right.
            assertEquals(v.toString(), y < 0 ? -40 : 40, y, 1);
            // The bound above is wide to allow for the time the game ran before and after the 300
            // ms wait. The bound below allows for rounding.
            assertTrue(v.toString(), x > -1 && x < 80);
        }
    }

    @Test
    public void theMusicPausesWithTheGameAndPlaysAgainOnResumeAndOnRestart() throws Exception {
        final ActivityController<ControlGameActivity> game = startGame(intentFor("level1"));
        // The music must already be stopped when pause returns, since this check does not idle the
        // looper first.
        game.pause();
        assertFalse(Globals.sLevelSound.isPlaying());
        // Paused but not stopped, as behind a dialog.
        game.resume();
        // Resuming may start playback later, so the check polls instead of asserting at once.
        idleUntil("the music to play on resume", () -> Globals.sLevelSound.isPlaying());

        // A full stop then restart, unlike the pause alone, must also bring the music back.
        game.pause().stop().restart().resume();
        idleUntil("the music to play again", () -> Globals.sLevelSound.isPlaying());
        game.pause().stop().destroy();
    }

    @Test
    public void aLoadThatCouldNotStartTheGameIsMadeAgainOnTheNextFocus() throws Exception {
        // Gives Robolectric's media player a 60 s track so the level music can be created.
        // startGame does the same, but this test builds the activity itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<Runnable> loads = new ArrayList<>();
        // Queues each AsyncTask's work in loads instead of running it, so no load runs until
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);

        // Left while loading, then back.
        ActivityController<ControlGameActivity> game = Robolectric
                .buildActivity(ControlGameActivity.class, intentFor("level1")).setup()
                .windowFocusChanged(true).pause().stop();
        // The load finishes while the activity is stopped.
        runAll(loads);
        // After the return and new focus, the loading view can be gone only if the load is run
        // again. The second runAll runs anything queued by then.
        game.restart().resume().windowFocusChanged(true);
        runAll(loads);
        assertEquals("loaded after a stop", View.GONE, game.get().findViewById(R.id.loading_view).getVisibility());
        game.pause().stop().destroy();

        // The load ends while the window lacks focus, as under the notification shade.
        game = Robolectric.buildActivity(ControlGameActivity.class, intentFor("level1")).setup()
                .windowFocusChanged(true).windowFocusChanged(false);
        // This load finishes after focus was lost, then focus comes back before the next runAll.
        runAll(loads);
        game.windowFocusChanged(true);
        runAll(loads);
        assertEquals("loaded without focus", View.GONE, game.get().findViewById(R.id.loading_view).getVisibility());
        game.pause().stop().destroy();
    }

    /** Runs the queued loads on this thread, then what they posted to the main looper. */
    private static void runAll(List<Runnable> loads) {
        // Takes loads in the order they were queued. The list is rechecked on each pass, so a load
        // queued while another runs is run too.
        while (!loads.isEmpty()) {
            loads.remove(0).run();
        }
        // Runs what the loads posted to the main thread, where the loading view is expected to be
        // hidden.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onCreateTakesTheLevelFromStateThenPrefThenSnapshotThenIntent() throws Exception {
        // Arguments are pref, snapshot level, intent extra and saved state. Here the pref, level2,
        // wins over the snapshot's level1.
        assertEquals("pref over snapshot", "level2", levelOf(create("level2", "level1", null, null)));
        // An empty pref counts as none, so the snapshot's level2 is used.
        assertEquals("snapshot when no pref", "level2", levelOf(create("", "level2", null, null)));
        assertEquals("snapshot over intent", "level1", levelOf(create(null, "level1", "level2", null)));
        // The state comes from an activity whose only source was the intent's level2.
        final Bundle state = saveState(create(null, null, "level2", null));
        assertEquals("intent alone", "level2", levelOf(state));
        // The saved state's level2 wins even though the pref and snapshot both say level1.
        assertEquals("saved state first", "level2", levelOf(create("level1", "level1", null, state)));

        // With no source at all, a toast mentioning Select Level is shown and the activity
        // finishes.
        final ActivityController<ControlGameActivity> none = create(null, null, null, null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Select Level"));
        assertTrue(none.get().isFinishing());
    }

    private static Intent intentFor(String level) {
        return new Intent(RuntimeEnvironment.getApplication(), ControlGameActivity.class)
                .putExtra(ControlGameActivity.BUNDLE_KEY_LEVEL_NAME, level);
    }

    /**
     * Heads right at speed 1 with free-movement velocity (1, 0), matching angle 0, which the
     * snapshot test above depends on.
     */
    private static JSONObject vehicle(float x, float y) throws JSONException {
        return new JSONObject().put(Vehicle.JSON_KEY_CONFIG, 0).put(Vehicle.JSON_KEY_X, x)
                .put(Vehicle.JSON_KEY_Y, y).put(Vehicle.JSON_KEY_ANGLE, 0)
                .put(Vehicle.JSON_KEY_SPEED, 1).put(Vehicle.JSON_KEY_ON_PATH, false)
                .put("FreeMovementBehaviour#velo-x", 1).put("FreeMovementBehaviour#velo-y", 0);
    }

    /** Sets (or, for null, removes) the pref and the snapshot, then creates the activity. */
    private ActivityController<ControlGameActivity> create(String pref, String snapshotLevel,
            String extra, Bundle state) throws JSONException {
        // Both keys are cleared first so values from an earlier call in the same test cannot leak
        // in. A null argument then leaves its key absent.
        final SharedPreferences.Editor edit = prefs.edit()
                .remove(AirTrafficControlApplication.PREF_KEY_CURRENT_LEVEL).remove(SNAPSHOT);
        if (pref != null) {
            edit.putString(AirTrafficControlApplication.PREF_KEY_CURRENT_LEVEL, pref);
        }
        if (snapshotLevel != null) {
            // The snapshot holds only level-name, enough for onCreate to choose a level.
            edit.putString(SNAPSHOT, new JSONObject().put("level-name", snapshotLevel).toString());
        }
        // commit() rather than apply(), so the values are stored before onCreate reads them.
        edit.commit();
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlGameActivity.class);
        if (extra != null) {
            intent.putExtra(ControlGameActivity.BUNDLE_KEY_LEVEL_NAME, extra);
        }
        // Runs only onCreate, with state as its saved instance Bundle, which is null for a fresh
        // start.
        return Robolectric.buildActivity(ControlGameActivity.class, intent).create(state);
    }

    private static Bundle saveState(ActivityController<ControlGameActivity> controller) {
        final Bundle out = new Bundle();
        // Runs the activity's onSaveInstanceState into a new Bundle.
        controller.saveInstanceState(out);
        return out;
    }

    private static String levelOf(ActivityController<ControlGameActivity> controller) {
        return levelOf(saveState(controller));
    }

    private static String levelOf(Bundle state) {
        // Matches any key ending in ".Level" and returns the first one found. If no such key
        // exists, it fails with the keys listed.
        for (String key : state.keySet()) {
            if (key.endsWith(".Level")) {
                return state.getString(key);
            }
        }
        throw new AssertionError("no level in " + state.keySet());
    }
}
