package uk.calnotra.android.gametools.game.loop;

import uk.calnotra.android.gametools.game.Game;

/**
 * Very basic game loop that performs an {@link Game#update(float)} and a
 * {@link Game#draw(float)} every heartbeat (frame).
 * 
 * 
 */
public final class BasicGameLoop implements GameLoop {

    /**
     * The game that will be controlled by this {@link GameLoop}.
     */
    private Game mGame;

    /**
     * The time of the previous heartbeat (in milliseconds).
     */
    private long mLastHeartbeat;

    /**
     * Create a new {@link BasicGameLoop} for the specified {@link Game}.
     * 
     * @param game the game to control with this {@link GameLoop}. Must not be
     *            null.
     * 
     * @throws NullPointerException if {@code game} is null.
     */
    public BasicGameLoop(Game game) {
        // The null check runs before any field is set, so a rejected call leaves no half-built
        // loop.
        if (game == null) {
            throw new NullPointerException("game was null");
        }

        mGame = game;
        mLastHeartbeat = -1;
    }

    @Override
    public void onHeartbeat() {

        // The -1 sentinel from the constructor is replaced with the current time on the first
        // heartbeat, so the first update gets a delta of 0 rather than the whole epoch.
        if (mLastHeartbeat < 0) {
            mLastHeartbeat = System.currentTimeMillis();
        }
        final long now = System.currentTimeMillis();
        // Elapsed milliseconds become seconds, e.g. 33 ms between heartbeats gives 0.033F. The
        // delta is capped at 0.1 seconds, so the time a paused game was away is not played.
        mGame.update(Math.min(0.1F, (now - mLastHeartbeat) / 1000F));
        // This loop never interpolates, so every draw shows the current state.
        mGame.draw(1);
        mLastHeartbeat = now;
    }
}
