/*
 * Drives Game implementations through BasicGameHost, which runs a BasicGameLoop on a thread of its
 * own, and through DrawInterpolatingGameLoop, which the test steps by hand. RecordingGame logs
 * lifecycle calls, update durations and draw counts. Because the game thread writes these while
 * the test thread reads them, they live in thread-safe lists and volatile fields, and the tests
 * poll with waitFor instead of assuming timing.
 */
package uk.calnotra.android.gametools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.calnotra.android.gametools.game.BasicGameHost;
import uk.calnotra.android.gametools.game.Game;
import uk.calnotra.android.gametools.game.loop.BasicGameLoop;
import uk.calnotra.android.gametools.game.loop.DrawInterpolatingGameLoop;

/**
 * Tests the game host and the game loops that run a {@link Game}.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {

    /** A game that records what it is asked to do; each update takes a while. */
    private static final class RecordingGame implements Game {
        /**
         * Written by the game thread and read by the test thread, so they use copy-on-write lists.
         */
        final List<String> lifecycle = new CopyOnWriteArrayList<>();
        final List<Float> updates = new CopyOnWriteArrayList<>();
        volatile int draws;
        volatile long updateMillis = 1;

        @Override public void begin() { lifecycle.add("begin"); }
        @Override public void end() { lifecycle.add("end"); }
        @Override public void draw(float interpolation) { draws++; }
        @Override public void update(float seconds) {
            updates.add(seconds);
            try {
                // The sleep makes each update take real time, so the time between updates is never
                // zero.
                Thread.sleep(updateMillis);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again, since sleep clears it, so the loop's thread can
                // still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Polls every 5 ms and fails the test if the condition is still false after 5 s.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    @Test
    public void hostRunsTheGameFromResumeToPause() throws Exception {
        final RecordingGame game = new RecordingGame();
        final BasicGameHost host = new BasicGameHost(game, new BasicGameLoop(game));
        host.onResume();
        waitFor("a draw", () -> game.draws > 0);
        host.onPause();
        // Asserted straight after onPause, so onPause must not return before end has run.
        assertEquals(Arrays.asList("begin", "end"), game.lifecycle);
        // The first update of a loop covers no time.
        assertEquals(0F, game.updates.get(0), 0F);
        final int paused = game.updates.size();
        Thread.sleep(50);
        // With the host paused, no update may arrive during the 50 ms wait.
        assertEquals(paused, game.updates.size());

        host.onResume();
        waitFor("updates after resuming", () -> game.updates.size() > paused);
        host.onPause();
        assertEquals(Arrays.asList("begin", "end", "begin", "end"), game.lifecycle);
        // Shuts the host down so no game thread outlives the test.
        host.onStop();
    }

    @Test
    public void hostResumesWithoutCountingThePausedTime() throws Exception {
        final RecordingGame game = new RecordingGame();
        final BasicGameHost host = new BasicGameHost(game, new BasicGameLoop(game));
        host.onResume();
        waitFor("an update", () -> game.updates.size() > 1);
        host.onPause();
        final int paused = game.updates.size();
        Thread.sleep(500);
        host.onResume();
        waitFor("an update after resuming", () -> game.updates.size() > paused);
        host.onPause();
        host.onStop();
        // The half second spent paused is not game time.
        assertTrue("first update after resuming: " + game.updates.get(paused),
                game.updates.get(paused) < 0.25F);
    }

    @Test
    public void hostStoppedThenResumedRunsOneGameThread() throws Exception {
        final RecordingGame game = new RecordingGame();
        // The game thread is busy in an update when the host is stopped.
        game.updateMillis = 20;
        final BasicGameHost host = new BasicGameHost(game, new BasicGameLoop(game));
        try {
            host.onResume();
            waitFor("an update", () -> !game.updates.isEmpty());
            host.onStop();
            host.onResume();
            // The wait relies on the lifecycle holding exactly two entries once the second begin
            // has run.
            waitFor("the second begin", () -> game.lifecycle.size() == 2);
            host.onPause();
            final int paused = game.updates.size();
            Thread.sleep(100);
            // Any update during this wait would come from a game thread that kept running after
            // onPause.
            assertEquals("updates after onPause", paused, game.updates.size());
        } finally {
            // Stops every game thread, should the first have missed its stop.
            host.onStop();
            // Called twice, so a repeated onStop must be harmless.
            host.onStop();
        }
    }

    @Test
    public void interpolatingLoopUpdatesAtItsRateAndCapsAStall() throws Exception {
        final RecordingGame game = new RecordingGame();
        game.updateMillis = 0;
        // The test thread drives the loop itself; no game thread is started.
        final DrawInterpolatingGameLoop loop = new DrawInterpolatingGameLoop(20, 2, game);
        int heartbeats = 0;
        final long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            loop.onHeartbeat();
            heartbeats++;
            Thread.sleep(5);
        }
        // 50 ms steps over 300 ms, and a draw every heartbeat.
        assertTrue("updates: " + game.updates, game.updates.size() >= 4 && game.updates.size() <= 7);
        assertEquals(heartbeats, game.draws);

        // After a stall, two updates at most per heartbeat, the first capped at 0.1 s.
        game.updates.clear();
        // 350 ms holds seven 50 ms steps, far more than one heartbeat will run.
        Thread.sleep(350);
        loop.onHeartbeat();
        // Exact match with no tolerance: the first step after a stall is clamped to exactly 0.1 s.
        assertEquals(0.1F, game.updates.get(0), 0F);
        assertEquals(2, game.updates.size());
        loop.onHeartbeat();
        // The backlog is still owed, so the next heartbeat runs another two updates, bringing the
        // total to 4.
        assertEquals(4, game.updates.size());
    }
}
