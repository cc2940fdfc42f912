package uk.calnotra.android.gametools.game;

/**
 * Something whose state advances with time.
 *
 */
public interface Updatable {

    /**
     * Advance the state of this object.
     *
     * @param seconds the time, in seconds, since the previous update.
     */
    void update(float seconds);
}
