package uk.calnotra.android.airtraffic.game;

/**
 * The game difficulty settings.
 * 
 * Basically just contains different difficulty stats.
 * 
 *
 */
public final class GameDifficulty {
	
	private GameDifficulty() {
		
	}
	
	/**
	 * The spawn rate goes from 4000 at the start down to 3200 at the end.
	 */
	public static final long getVehicleSpawnRateStart() {
		return 4000;
	}
	
	public static final long getVehicleSpawnRateEnd() {
		return 3200;
	}
	
	public static final int getSpeedupRange() {
		return 75;
	}
}
