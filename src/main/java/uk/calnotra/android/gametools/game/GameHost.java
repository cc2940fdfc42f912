package uk.calnotra.android.gametools.game;

public interface GameHost {
    /**
     * Pauses the game. This may block until the game has stated that it
     * has paused.
     */
    public void onPause();

    /**
     * Called when the game should start running or carry on running.
     */
    public void onResume();

    public void onStop();
}
