package uk.calnotra.android.gametools.game;

/**
 * Schedules work on the thread the game runs on.
 *
 */
public interface GameThreadScheduler {
	/**
	 * For use by other threads to hand some work to the game thread.
	 */
	public void runOnGameThread(Runnable work);
}
