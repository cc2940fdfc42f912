package uk.calnotra.android.airtraffic.game.levels;

import android.graphics.drawable.Drawable;

/**
 * A level with the images the menus show for it.
 */
public interface UiLevelConfiguration extends Level {

	/**
	 * @return the preview image of the level, or null if it could not be loaded.
	 */
	public Drawable getPreview();

	/**
	 * @return the main menu background of the level, or null if it could not be loaded.
	 */
	public Drawable getMainMenuBackground();

	/**
	 * @return the main menu foreground of the level, or null if it could not be loaded.
	 */
	public Drawable getMainMenuForeground();
}
