package uk.calnotra.android.gametools.game.loop;

import uk.calnotra.android.gametools.game.Game;

/**
 * A {@link GameLoop} that runs the update at a fixed number of frames per
 * second and calls {@link Game#draw(float)} with a number between 0 and 1,
 * indicating how far the game should interpolate between the current game
 * state and the next game state.
 * 
 * It takes care to ensure that the update always happens with a
 * delta of {@code updateFps} and the draw executes at up to the frame rate
 * specified by {@code updateFps * maxDrawSkips}.
 * 
 * 
 */
public final class DrawInterpolatingGameLoop implements GameLoop {

    /**
     * The game that will be controlled by this {@link GameLoop}.
     */
    private final Game mGame;

    /**
     * The minimum time between game updates.
     */
    private final int mSkipMillis;

    /**
     * The maximum number of game updates between game draws.
     */
    private final int mMaxDrawSkips;

    /**
     * The time of the next scheduled tick (update and draw).
     */
    private long mNextTickTime;

    /**
     * The time of the previous heartbeat (in milliseconds).
     */
    private long mLastHeartbeat;

    /**
     * Create a new {@link DrawInterpolatingGameLoop} for the specified
     * {@link Game}.
     * 
     * @param updateFps the number of updates per second. Must be greater
     *            than 0.
     * @param maxDrawSkips the maximum number of draw skips. Must not be
     *            negative.
     * @param game the game to control with this {@link GameLoop}. Must not be
     *            null.
     * 
     * @throws NullPointerException if {@code game} is null.
     */
    public DrawInterpolatingGameLoop(int updateFps, int maxDrawSkips,
            Game game) {
        if (game == null) {
            throw new NullPointerException("game was null");
        }

        mGame = game;
        // Integer division: 60 fps gives 16 ms, which is really 62.5 updates per second. An
        // updateFps of 0 throws ArithmeticException here.
        mSkipMillis = 1000 / updateFps;
        mMaxDrawSkips = maxDrawSkips;
        // -1 marks "not started"; the first heartbeat replaces both times with the current time.
        mNextTickTime = -1;
        mLastHeartbeat = mNextTickTime;
    }

    @Override
    public void onHeartbeat() {
        if (mNextTickTime < 0) {
            mNextTickTime = System.currentTimeMillis();
            mLastHeartbeat = mNextTickTime;
        }

        int loops = 0;

        // Keep "ticking" until the game is up to date.
        while (true) {

            final long now = System.currentTimeMillis();
            // Stops once caught up with the schedule or after mMaxDrawSkips updates in one
            // heartbeat. With maxDrawSkips 0, no update ever runs and only draws happen.
            if (now <= mNextTickTime || loops >= mMaxDrawSkips) {
                break;
            }
            // Delta is the measured time since the previous update, not mSkipMillis. A second
            // update in the same heartbeat gets a delta near 0.
            float delta = (now - mLastHeartbeat) / 1000F;

            // Make sure the amount of game update time never exceeds 0.1
            // seconds. This allows for temporary pauses on a slow or
            // overloaded device.
            delta = Math.min(0.1F, delta);
            mLastHeartbeat = now;

            mGame.update(delta);
            // The schedule advances in fixed steps however late it is. A backlog left by the
            // mMaxDrawSkips limit is worked off over later heartbeats.
            mNextTickTime += mSkipMillis;
            loops++;
        }

        // Indicate the amount of interpolation the draw method should perform.
        // If this is 0, the game should display its previous state. If this is
        // 1, the game should display its current state.
        float interpolation = (float) (System.currentTimeMillis()
                + mSkipMillis - mNextTickTime) / mSkipMillis;

        // Example: mSkipMillis 16, next tick 1010, now 1002 gives (1002 + 16 - 1010) / 16 = 0.5.
        // It can exceed 1 when the loop stopped on mMaxDrawSkips.
        mGame.draw(interpolation);
    }
}
