package uk.calnotra.android.airtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import uk.co.bigfungames.android.flightfrenzy.lite2.R;
import uk.calnotra.android.airtraffic.game.ControlGameActivity;
import uk.calnotra.android.airtraffic.hacks.Globals;

/**
 * Starts the app as a player would: the 'Select Level' menu, a pick, the
 * level loading, then the running game. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * Idles the main looper until the condition holds, while the loader and
     * the game thread work in the background.
     */
    public static void idleUntil(String what, java.util.function.BooleanSupplier condition)
            throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Launches ControlGameActivity with the given intent and waits until its
     * level is loaded and the game thread has begun the game.
     */
    public static ActivityController<ControlGameActivity> startGame(Intent intent)
            throws InterruptedException {
        // Lets the level music be created in Robolectric's media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        final ActivityController<ControlGameActivity> game =
                Robolectric.buildActivity(ControlGameActivity.class, intent).setup();
        game.windowFocusChanged(true);
        final View loading = game.get().findViewById(R.id.loading_view);
        idleUntil("the level to load", () -> loading.getVisibility() == View.GONE);
        idleUntil("the game to begin", () -> Globals.sLevelSound != null && Globals.sLevelSound.isPlaying());
        return game;
    }

    @Test
    public void theMenuListsTheLevelsAndAPickStartsThatLevel() throws Exception {
        final SelectLevelActivity menu = Robolectric.setupActivity(SelectLevelActivity.class);
        final ListView list = menu.getListView();
        shadowOf(list).populateItems();

        assertEquals(2, list.getAdapter().getCount());
        final TextView first = (TextView) list.getChildAt(0);
        assertEquals("Green Fields", first.getText().toString());
        assertTrue("preview shown", first.getCompoundDrawables()[0] != null);

        assertTrue(shadowOf(list).performItemClick(0));
        final Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(ControlGameActivity.class.getName(), started.getComponent().getClassName());

        final ActivityController<ControlGameActivity> game = startGame(started);
        final ProgressBar progress = game.get().findViewById(R.id.progress_bar);
        assertEquals(100, progress.getProgress());

        game.pause().stop().destroy();
    }
}
