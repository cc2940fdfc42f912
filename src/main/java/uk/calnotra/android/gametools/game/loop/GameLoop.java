package uk.calnotra.android.gametools.game.loop;

/**
 * A {@link GameLoop} is used to process the main game loop.
 * {@link #onHeartbeat()} should be called once per frame.
 * 
 * 
 */
public interface GameLoop {

    /**
     * Note that a heartbeat (i.e. frame) has occurred.
     */
    void onHeartbeat();
}
