package uk.calnotra.android.airtraffic.game.levels;

/**
 * A level, known by a unique name, with a name and a description to show
 * the player.
 */
public interface Level {

	/**
	 * @return the unique name of the level, e.g. "level1".
	 */
	public String getLevelName();

	/**
	 * @return the name to show the player.
	 */
	public String getFriendlyName();

	/**
	 * @return the description to show the player.
	 */
	public String getDescription();
}
