/*
 * Plays level1 through a LevelComponent directly, with no game thread, in fixed 1/60 s frames.
 * setUp seeds ControlGame.RND so spawns repeat from run to run, and puts a sound player in Globals
 * so played sounds can be checked through its SoundPool's shadow. Tests plant vehicles with
 * state() and vehicle(), feed MotionEvents given in centred game coordinates, play frames, and
 * then read the outcome through addToJSON, the named layers, a private field or a drawn bitmap.
 * The last test runs a ControlGame inside a real activity to reach the high-score screen.
 */
package uk.calnotra.android.airtraffic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.bigfungames.android.flightfrenzy.lite2.R;
import uk.calnotra.android.Pair;
import uk.calnotra.android.airtraffic.AirTrafficControlApplication;
import uk.calnotra.android.airtraffic.HighscoreActivity;
import uk.calnotra.android.airtraffic.StartAppTest;
import uk.calnotra.android.airtraffic.game.levels.BackgroundObject;
import uk.calnotra.android.airtraffic.game.levels.LevelConfiguration;
import uk.calnotra.android.airtraffic.game.vehicle.Vehicle;
import uk.calnotra.android.airtraffic.hacks.Globals;
import uk.calnotra.android.gametools.graphics._2d.BasicLayer;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;
import uk.calnotra.android.gametools.graphics._2d.Layer;
import uk.calnotra.android.gametools.input.WorkerThreadTouchscreen;
import uk.calnotra.android.gametools.maths.vectors.V2;

/**
 * Plays level1 frame by frame, as ControlGame does: the touchscreen is
 * pumped, then the level is updated.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

    /**
     * One frame at 60 frames per second.
     */
    private static final float FRAME = 1 / 60f;

    private AirTrafficControlApplication mApp;
    private LevelConfiguration mConfig;
    private WorkerThreadTouchscreen mTouchscreen;
    private LevelComponent mLevel;

    @Before
    public void setUp() throws Exception {
        mApp = (AirTrafficControlApplication) RuntimeEnvironment.getApplication();
        // Landing and crash sounds are checked through this player's pool, so it must be set
        // before the level is built.
        Globals.sSoundPlayer = AirTrafficControlApplication.createMeASoundPlayerKthx(mApp);
        // Seed 7 fixes the random choices, so the first spawn in
        // vehiclesSpawnOffScreenWithAnAlertAndFlyIn is the same on every run.
        ControlGame.RND.setSeed(7);
        mConfig = mApp.getLevelManager(mApp).getLevelConfiguration("level1", null);
        mTouchscreen = new WorkerThreadTouchscreen();
        // A new level for each test, so no vehicles or counts carry over.
        mLevel = new LevelComponent(mConfig, mTouchscreen);
    }

    private void play(float seconds) {
        // play(FRAME) runs exactly one frame. play(8) runs about 480, since float steps can add
        // one. The touchscreen is updated before the level each frame, so touches queued before a
        // frame reach that frame's update.
        for (float t = 0; t < seconds; t += FRAME) {
            mTouchscreen.update(FRAME);
            mLevel.update(FRAME);
        }
    }

    /** A saved vehicle of the given kind at (x, y), heading along (vx, vy). */
    static JSONObject vehicle(int kind, float x, float y, float vx, float vy) throws Exception {
        // The angle comes from atan2(vy, vx) so the heading matches the velocity. For example, (0,
        // -20) gives -π/2. The speed is 0.
        return new JSONObject().put(Vehicle.JSON_KEY_CONFIG, kind)
                .put(Vehicle.JSON_KEY_X, x).put(Vehicle.JSON_KEY_Y, y)
                .put(Vehicle.JSON_KEY_ANGLE, Math.atan2(vy, vx)).put(Vehicle.JSON_KEY_SPEED, 0)
                .put(Vehicle.JSON_KEY_ON_PATH, false)
                .put("FreeMovementBehaviour#velo-x", vx).put("FreeMovementBehaviour#velo-y", vy);
    }

    static JSONObject state(JSONObject... vehicles) throws Exception {
        // Starts from no landings, with the vehicles given in order.
        return new JSONObject().put(LevelComponent.JSON_KEY_LANDED_COUNT, 0)
                .put("vehicles", new JSONArray(java.util.Arrays.asList(vehicles)));
    }

    private int landedCount() throws Exception {
        // Reads the landed count from the snapshot JSON.
        return mLevel.addToJSON(new JSONObject()).getInt(LevelComponent.JSON_KEY_LANDED_COUNT);
    }

    private static boolean soundPlayed(int resId) throws Exception {
        // Reaches SoundPlayer's private pool by reflection. The shadow records played sounds by
        // their raw resource id.
        final Field pool = Globals.sSoundPlayer.getClass().getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(Globals.sSoundPlayer)).wasResourcePlayed(resId);
    }

    private void touch(int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        // Game coordinates are centred on the origin, so half the level's size is added. For
        // example, (0, 0) becomes the screen's centre.
        final MotionEvent event = MotionEvent.obtain(now, now, action,
                x + mConfig.getWidth() / 2f, y + mConfig.getHeight() / 2f, 0);
        mTouchscreen.getInput().onTouch(null, event);
        event.recycle();
    }

    private List<CanvasDrawable> layer(String name) {
        // Finds a named layer among the level's layers. It assumes the layer is a BasicLayer and
        // fails if none has that name.
        for (Pair<String, Layer> layer : mConfig.getLayers()) {
            if (name.equals(layer.first())) {
                return ((BasicLayer) layer.second()).drawables();
            }
        }
        throw new AssertionError("no layer " + name);
    }

    @Test
    public void vehiclesSpawnOffScreenWithAnAlertAndFlyIn() throws Exception {
        final float halfWidth = mConfig.getWidth() / 2f;
        final float halfHeight = mConfig.getHeight() / 2f;

        // After one frame, exactly one alert must be on the plane-alerts layer, within the screen
        // bounds.
        play(FRAME);
        final List<CanvasDrawable> alerts = layer("plane-alerts");
        assertEquals(1, alerts.size());
        final BackgroundObject alert = (BackgroundObject) alerts.get(0);
        assertTrue(Math.abs(alert.getPosition().getX()) < halfWidth
                && Math.abs(alert.getPosition().getY()) < halfHeight);
        // Off screen vehicles are still incoming, so none is saved yet.
        assertEquals(0, mLevel.addToJSON(new JSONObject()).getJSONArray("vehicles").length());

        // After 3.5 s more, the vehicle must be on screen and saved, and its alert must be gone.
        play(3.5f);
        final JSONArray vehicles = mLevel.addToJSON(new JSONObject()).getJSONArray("vehicles");
        assertEquals(1, vehicles.length());
        assertTrue(Math.abs(vehicles.getJSONObject(0).getDouble(Vehicle.JSON_KEY_X)) < halfWidth);
        assertTrue(Math.abs(vehicles.getJSONObject(0).getDouble(Vehicle.JSON_KEY_Y)) < halfHeight);
        assertFalse("the alert goes once its vehicle reaches it", alerts.contains(alert));
    }

    /** Drags from a vehicle of the given kind at (60, 0) into the runway and plays on. */
    private void dragIntoTheRunway(int kind) throws Exception {
        // The vehicle sits at (60, 0), heading along (0, -20).
        mLevel.initWithJSON(state(vehicle(kind, 60, 0, 0, -20)));
        final LandingZone runway = zone("runway");
        final float endX = runway.getPosition().getX();
        final float endY = runway.getPosition().getY();

        touch(MotionEvent.ACTION_DOWN, 60, 0);
        play(FRAME);
        // Moves in 20 equal steps along a straight line from the vehicle to the runway's centre,
        // one frame each. Step 20 lands exactly on (endX, endY).
        for (int i = 1; i <= 20; i++) {
            touch(MotionEvent.ACTION_MOVE, 60 + (endX - 60) * i / 20, endY * i / 20);
            play(FRAME);
        }
        touch(MotionEvent.ACTION_UP, endX, endY);
        // Gives the vehicle 8 s to fly the drawn path.
        play(8);
    }

    private LandingZone zone(String id) {
        for (LandingZone zone : mConfig.getLandingZones()) {
            if (id.equals(zone.getIdName())) {
                return zone;
            }
        }
        throw new AssertionError("no zone " + id);
    }

    @Test
    public void aPathIntoAZoneTheVehicleMayUseLandsIt() throws Exception {
        // Kind 0 is the kind expected to land on the runway, while the next-but-one test uses kind
        // 1, which must not.
        dragIntoTheRunway(0);

        assertEquals(1, landedCount());
        assertTrue(soundPlayed(R.raw.plane_landed));
        // The score text is private, so it is read by reflection.
        final Field score = LevelComponent.class.getDeclaredField("mScoreString");
        score.setAccessible(true);
        assertEquals("1 vehicle landed", score.get(mLevel));
    }

    @Test
    public void aPathThatEntersAZoneOnlyAtTheCornerOfItsLastStrokeLandsIt() throws Exception {
        // The stroke's second point is just inside the runway's edge, on a diagonal from it.
        final V2 runway = zone("runway").getPosition();
        // The offset along each axis is 30·h/480 − 2 divided by √2, so the point lies that far
        // from the runway's centre on a diagonal. For example, h = 480 gives about 19.8 per axis
        // and a distance of 28.
        final float inside = (30 * mConfig.getHeight() / 480f - 2) / (float) Math.sqrt(2);
        final float x = runway.getX() + inside;
        final float y = runway.getY() - inside;
        // The vehicle is still, at the stroke's start, 80 up and right of the inside point along
        // the diagonal.
        mLevel.initWithJSON(state(vehicle(0, x + 80, y - 80, 0, 0)));

        touch(MotionEvent.ACTION_DOWN, x + 80, y - 80);
        play(FRAME);
        // The middle point lies halfway along the diagonal, so only the stroke's last point, the
        // corner, falls inside.
        touch(MotionEvent.ACTION_MOVE, x + 40, y - 40);
        play(FRAME);
        touch(MotionEvent.ACTION_MOVE, x, y);
        play(FRAME);
        touch(MotionEvent.ACTION_UP, x, y);
        play(8);

        assertEquals(1, landedCount());
    }

    @Test
    public void aPathIntoAZoneOfTheOtherKindDoesNotLandIt() throws Exception {
        dragIntoTheRunway(1);

        assertEquals(0, landedCount());
        assertFalse(soundPlayed(R.raw.plane_landed));
    }

    @Test
    public void twoVehiclesTouchingEndTheGame() throws Exception {
        // Kind 0 at (-40, -150) moving right at 30 and kind 1 at (40, -150) moving left at 30.
        // They close at 60 units per second from 80 apart, so they meet near (0, -150).
        mLevel.initWithJSON(state(vehicle(0, -40, -150, 30, 0), vehicle(1, 40, -150, -30, 0)));
        mLevel.setGameoverImage(mApp.getResources().getDrawable(R.drawable.game_over));
        // At most 300 frames (5 s), stopping at the first frame that ends the game.
        for (int i = 0; i < 300 && !mLevel.isGameOver(); i++) {
            play(FRAME);
        }

        assertTrue(mLevel.isGameOver());
        assertTrue(soundPlayed(R.raw.plane_crash));
        assertEquals("level1", mLevel.getGameScore().level);
        assertEquals(0, mLevel.getGameScore().score);

        final Bitmap frame = Bitmap.createBitmap(mConfig.getWidth(), mConfig.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Draws one frame into the bitmap so its pixels can be checked.
        mLevel.draw(new Canvas(frame), null);
        // The game-over image (red) at the centre, the explosion (orange) where they met.
        final int centre = frame.getPixel(mConfig.getWidth() / 2, mConfig.getHeight() / 2);
        assertTrue(Color.red(centre) > 180 && Color.green(centre) < 80);
        // Game y -150 maps to screen y h/2 − 150, so h/2 − 147 lies 3 pixels from where the
        // vehicles met.
        final int explosion = frame.getPixel(mConfig.getWidth() / 2, mConfig.getHeight() / 2 - 147);
        assertTrue(Color.red(explosion) > 200 && Color.green(explosion) > 80
                && Color.blue(explosion) < 80);
    }

    @Test
    public void gameOverShowsTheHighscoreScreen() throws Exception {
        final Intent intent = new Intent(mApp, ControlGameActivity.class)
                .putExtra(ControlGameActivity.BUNDLE_KEY_LEVEL_NAME, "level1");
        final ControlGameActivity activity =
                Robolectric.buildActivity(ControlGameActivity.class, intent).setup().get();
        // The game uses the activity's surface holder and touchscreen, but its updates come from
        // this test's thread.
        final ControlGame game = new ControlGame(activity, mConfig,
                activity.getSurfaceView().getHolder(), activity.getTouchscreen());
        game.initWithJSON(state(vehicle(0, -40, -150, 30, 0), vehicle(1, 40, -150, -30, 0)));
        // Runs all 300 frames, with no early stop at game over.
        for (int i = 0; i < 300; i++) {
            game.update(FRAME);
        }

        // The game activity waits a moment, starts the high-score screen, then finishes.
        StartAppTest.idleUntil("the game activity to finish", activity::isFinishing);
        // The activity must have started HighscoreActivity before finishing.
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighscoreActivity.class.getName(), next.getComponent().getClassName());

        // The high-score screen is built from the intent the game started, so it shows the score
        // that intent carries.
        final HighscoreActivity scores =
                Robolectric.buildActivity(HighscoreActivity.class, next).setup().get();
        assertTrue(textOf(scores).contains("level1"));
        assertTrue(textOf(scores).contains("Score: 0"));
    }

    private static String textOf(HighscoreActivity activity) {
        // The screen's text is read from the first child of its content view, assumed to be a
        // TextView.
        final android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
