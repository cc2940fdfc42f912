package uk.calnotra.android.airtraffic;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.util.EnumMap;
import java.util.Map;

import uk.co.bigfungames.android.flightfrenzy.lite2.R;
import uk.calnotra.android.airtraffic.game.LevelManager;
import uk.calnotra.android.gametools.filesystem.AssetsFilesystem;
import uk.calnotra.android.gametools.sound.SoundPlayer;

/**
 * The application: holds what the activities share, the level manager, the
 * sounds and the font.
 */
public class AirTrafficControlApplication extends Application {

	/** The preferences key of the level the player picked. */
	public static final String PREF_KEY_CURRENT_LEVEL =
			AirTrafficControlApplication.class.getName() + "#CurrentLevel";

	/** The font asset used for the score. */
	private static final String GEEK_A_BYTE_FONT = "fonts/GeekAByte.ttf";

	/**
	 * Receives the progress of a long task, such as loading a level.
	 */
	public static interface ProgressListener {
		/**
		 * @param progress how much is done, out of {@code max}.
		 * @param max the progress when all is done.
		 */
		public void onProgressUpdate(int progress, int max);
	}

	/**
	 * The short sounds of the game, each a raw resource.
	 */
	public enum GameSounds {
		PlaneCrash(R.raw.plane_crash),
		PlaneLanded(R.raw.plane_landed);

		private final int mResId;
		GameSounds(int resId) { mResId = resId; }
		/** @return the raw resource of the sound. */
		public int getResId() { return mResId; }
	}

	/** The running application. */
	private static AirTrafficControlApplication sInstance;

	private static Typeface sGeekAByteFont;

	private LevelManager mLevelManager;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	/**
	 * @param context a context of this application.
	 * @return the level manager over the app's assets, for the size of the display.
	 */
	public synchronized LevelManager getLevelManager(Context context) {
		if (mLevelManager == null) {
			final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			mLevelManager = new LevelManager(new AssetsFilesystem(getAssets()),
					metrics.widthPixels, metrics.heightPixels);
		}
		return mLevelManager;
	}

	/**
	 * @param app the application.
	 * @return a new sound player that has loaded every one of {@link GameSounds}.
	 */
	public static SoundPlayer createMeASoundPlayerKthx(AirTrafficControlApplication app) {
		final Map<GameSounds, Integer> sounds = new EnumMap<GameSounds, Integer>(GameSounds.class);
		for (GameSounds sound : GameSounds.values()) {
			sounds.put(sound, sound.getResId());
		}
		return new SoundPlayer(app, sounds);
	}

	/**
	 * @return the font of the score text.
	 */
	public static synchronized Typeface getGeekAByteFont() {
		if (sGeekAByteFont == null) {
			sGeekAByteFont = Typeface.createFromAsset(sInstance.getAssets(), GEEK_A_BYTE_FONT);
		}
		return sGeekAByteFont;
	}

	/**
	 * @return the resources of the running application.
	 */
	public static Resources getAppResources() {
		return sInstance.getResources();
	}
}
