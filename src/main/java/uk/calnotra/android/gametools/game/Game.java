package uk.calnotra.android.gametools.game;

/**
 * A game, run by a {@link GameHost} through a
 * {@link uk.calnotra.android.gametools.game.loop.GameLoop}. Every method is
 * called on the game thread.
 *
 */
public interface Game {

    /**
     * Called when the game starts or resumes running, before the first
     * {@link #update(float)} of that run.
     */
    void begin();

    /**
     * Called when the game stops running, e.g. because it is being paused.
     */
    void end();

    /**
     * Advance the game state.
     *
     * @param seconds the time, in seconds, since the previous update.
     */
    void update(float seconds);

    /**
     * Draw the game.
     *
     * @param interpolation how far between the previous state (0) and the
     *            current state (1) the game should be drawn.
     */
    void draw(float interpolation);
}
