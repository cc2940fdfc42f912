package uk.calnotra.android.airtraffic.hacks;

import android.media.MediaPlayer;
import android.os.Vibrator;

import uk.co.bigfungames.android.flightfrenzy.lite2.R;
import uk.calnotra.android.gametools.sound.SoundPlayer;

/**
 * A set of global fields shared across the app.
 */
@Hack(reason="HacksFTW")
public final class Globals {
	/**
	 * Throwing here also blocks creation through reflection, so the class only ever serves as a
	 * holder of static fields.
	 */
	private Globals() {
		throw new AssertionError("I'm afraid I can't let you do that");
	}
	
	/** Is this the lite version? */
	public static boolean sLiteVersion = false;
	public static Vibrator sVibrator;
	public static final String sFullVersionURL =
			"market://details?id=uk.co.bigfungames.android.flightfrenzy"; 
	
	
	/**
	 * Volatile because the sound player may be set and read from different threads.
	 */
	public volatile static SoundPlayer sSoundPlayer = null;
	public static MediaPlayer sLevelSound = null;
	
	/**
	 * Level variations, each with the music it plays.
	 */
	public enum Levels {
		/**
		 * DEFAULT reuses the level 1 music, so an unknown level still has a track.
		 */
		DEFAULT("__unknown-level__", R.raw.level1),
		Level1("level1", R.raw.level1),
		Level2("level2", R.raw.level2),
		Level3("level3", R.raw.level3),
		Level4("level4", R.raw.level4);
		
		private final String mName;
		private final int mMusicResId;
		Levels(String name, int musicResId) { mName = name; mMusicResId = musicResId; }
		/** @return the name used to refer to the level. */
		String getName() { return mName; }
		public int getMusicResId() { return mMusicResId; }
		
	}
}
