/*
 * Checks that touches sent to a running game activity are held back and reach the touchscreen's
 * listeners only when the touchscreen is updated, in arrival order and with the values they had
 * when sent. It also checks that the keyboard tracks each key separately, and that the scaler maps
 * a touch's raw screen point onto the game's virtual screen while the surface is available and
 * passes it on unchanged while it is not.
 */
package uk.calnotra.android.gametools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.calnotra.android.airtraffic.game.ControlGameActivity;
import uk.calnotra.android.airtraffic.game.MotionEventPointScaler;
import uk.calnotra.android.gametools.game.SurfaceInfo;
import uk.calnotra.android.gametools.input.Keyboard;
import uk.calnotra.android.gametools.input.OnTouchListener;

/**
 * Tests the engine's input: the touchscreen and keyboard of a {@link GameActivity}, and the
 * filter that moves touches onto the game's virtual screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Starts the game's own activity, with a level so that it does not finish. */
    private static GameActivity startActivity() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                ControlGameActivity.class)
                .putExtra(ControlGameActivity.BUNDLE_KEY_LEVEL_NAME, "level1");
        // setup() takes the activity through create, start and resume, so its touchscreen and
        // keyboard are ready for the calls below.
        return Robolectric.buildActivity(ControlGameActivity.class, intent).setup().get();
    }

    @Test
    public void touchesReachListenersInOrderWhenTheTouchscreenIsUpdated() {
        final GameActivity activity = startActivity();
        final List<String> seen = new ArrayList<>();
        final OnTouchListener listener =
                e -> seen.add(e.getActionMasked() + "@" + (int) e.getX() + "," + (int) e.getY());
        activity.getTouchscreen().addMotionEventListener(listener);
        // Adding a listener that is already registered returns false and adds nothing; a second
        // registration would make seen hold six entries.
        assertFalse(activity.getTouchscreen().addMotionEventListener(listener));
        final MotionEvent down = touch(MotionEvent.ACTION_DOWN, 10, 20);
        activity.dispatchTouchEvent(down);
        // Android reuses its event once the dispatch returns.
        down.setLocation(99, 99);
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 60));
        // Dispatch alone delivers nothing; listeners run only from update().
        assertTrue(seen.isEmpty());

        activity.getTouchscreen().update(0.02F);
        // The second update delivers nothing more, so the first one drained the queue. The numbers
        // are Android's action codes: DOWN is 0, UP is 1 and MOVE is 2.
        activity.getTouchscreen().update(0.02F);
        assertEquals(Arrays.asList("0@10,20", "2@30,40", "1@50,60"), seen);
    }

    @Test
    public void keyIsDownUntilKeyUp() {
        final GameActivity activity = startActivity();
        final Keyboard keyboard = activity.getKeyboard();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        assertTrue(keyboard.isKeyDown(KeyEvent.KEYCODE_A));
        // Releasing A must leave B down, so each key code keeps its own state.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertFalse(keyboard.isKeyDown(KeyEvent.KEYCODE_A));
        assertTrue(keyboard.isKeyDown(KeyEvent.KEYCODE_B));
    }

    @Test
    public void scalerMovesTouchesOntoTheCentredVirtualScreen() {
        final boolean[] available = {true};
        final MotionEventPointScaler scaler = new MotionEventPointScaler(new SurfaceInfo() {
            @Override public boolean isAvailable() { return available[0]; }
            @Override public int width() { return 960; }
            @Override public int height() { return 540; }
        }, 480);
        final List<float[]> seen = new ArrayList<>();
        final OnTouchListener listener = e -> seen.add(new float[] {e.getX(), e.getY()});
        assertTrue(scaler.addMotionEventListener(listener));
        // The listener is registered once, so each touch below appears exactly once in seen.
        assertFalse(scaler.addMotionEventListener(listener));

        final MotionEvent event = touch(MotionEvent.ACTION_DOWN, 960, 540);
        // A view's own coordinates: the raw, screen ones are the ones that count.
        event.offsetLocation(-100, -50);
        scaler.getInputReceiver().onTouchEvent(event);
        // From here on the surface is unavailable, and the next touch is passed through unchanged,
        // as 960,540.
        available[0] = false;
        scaler.getInputReceiver().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 960, 540));
        assertEquals(2, seen.size());
        // The raw point 960,540 comes out as about 426.7,240, which is both coordinates multiplied
        // by 4/9 (960 × 4/9 ≈ 426.7 and 540 × 4/9 = 240).
        assertEquals(426.7F, seen.get(0)[0], 0.1F);
        assertEquals(240F, seen.get(0)[1], 0.1F);
        assertEquals(960F, seen.get(1)[0], 0F);
        assertEquals(540F, seen.get(1)[1], 0F);
    }
}
