/*
 * Extends the basic level with three images for the level preview and main menu, stored as bitmap
 * keys and turned into drawables only when first asked for. Each getter asks the shared bitmap
 * manager to load its key, wraps the bitmap in a drawable built with the application resources and
 * caches it in its field. A load failure is logged and yields null, leaving the field empty so a
 * later call tries again.
 */
package uk.calnotra.android.airtraffic.game.levels;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;

import uk.calnotra.android.airtraffic.AirTrafficControlApplication;
import uk.calnotra.android.gametools.textures.BitmapManager;

public class BasicUiLevelConfiguration extends BasicLevel implements UiLevelConfiguration {
	public static final String TAG = BasicUiLevelConfiguration.class.getSimpleName();

	/**
	 * Static factory that forwards every argument unchanged to the protected constructor and
	 * returns the result as the interface type.
	 */
	public static UiLevelConfiguration createFromValues(String uniqueName, String friendlyName, String description,
			String preview,
			String mainMenuBackground,
			String mainMenuForeground,
			BitmapManager bitmapManager) {

		return new BasicUiLevelConfiguration(uniqueName, friendlyName, description,
				preview,
				mainMenuBackground,
				mainMenuForeground,
				bitmapManager);
	}

	private final BitmapManager mBitmapManager;
	private Drawable mPreview = null;
	private Drawable mMainMenuBackground = null;
	private Drawable mMainMenuForeground = null;

	private final String mPreviewKey;
	private final String mMainMenuBackgroundKey;
	private final String mMainMenuForegroundKey;

	protected BasicUiLevelConfiguration(String uniqueName, String friendlyName, String description,
								    	String preview,
								    	String mainMenuBackground,
								    	String mainMenuForeground,
								    	BitmapManager bitmapManager) {
		super(uniqueName, friendlyName, description);

		// Only the preview key is required; the two main-menu keys may be null and are stored as
		// given.
		if (preview == null)
			throw new NullPointerException("preview was null");

		mPreviewKey = preview;
		mMainMenuBackgroundKey = mainMenuBackground;
		mMainMenuForegroundKey = mainMenuForeground;

		mBitmapManager = bitmapManager;
	}

	@Override
	public Drawable getPreview() {
		if (mPreview == null) {
			try {
				// The key is loaded before getBitmap is called so the manager has the bitmap to
				// hand; on an IOException the method returns null without caching, and the next
				// call retries the load.
				mBitmapManager.ensureLoaded(mPreviewKey);
				mPreview = new BitmapDrawable(AirTrafficControlApplication.getAppResources(), mBitmapManager.getBitmap(mPreviewKey));
			} catch (IOException e) {
				Log.e(TAG, "Could not create texture from key: " + mPreviewKey + ": ", e);
				return null;
			}
		}

		return mPreview;
	}

	@Override
	public Drawable getMainMenuBackground() {
		if (mMainMenuBackground == null) {
			try {
				mBitmapManager.ensureLoaded(mMainMenuBackgroundKey);
				mMainMenuBackground = new BitmapDrawable(AirTrafficControlApplication.getAppResources(), mBitmapManager.getBitmap(mMainMenuBackgroundKey));
			} catch (IOException e) {
				Log.e(TAG, "Could not create texture from key: " + mMainMenuBackgroundKey + ": ", e);
				return null;
			}
		}

		return mMainMenuBackground;
	}

	@Override
	public Drawable getMainMenuForeground() {
		if (mMainMenuForeground == null) {
			try {
				mBitmapManager.ensureLoaded(mMainMenuForegroundKey);
				mMainMenuForeground = new BitmapDrawable(AirTrafficControlApplication.getAppResources(), mBitmapManager.getBitmap(mMainMenuForegroundKey));
			} catch (IOException e) {
				Log.e(TAG, "Could not create texture from key: " + mMainMenuForegroundKey + ": ", e);
				return null;
			}
		}

		return mMainMenuForeground;
	}
}
