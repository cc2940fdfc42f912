package uk.calnotra.android.airtraffic.game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.bigfungames.android.flightfrenzy.lite2.R;
import uk.co.calnotra.android.crashreporting.CrashLogging;
import uk.co.calnotra.android.crashreporting.elements.LogElements;
import uk.co.calnotra.android.crashreporting.handlers.FileLogHandler;
import uk.calnotra.android.airtraffic.AirTrafficControlApplication;
import uk.calnotra.android.airtraffic.HighscoreActivity;
import uk.calnotra.android.airtraffic.data.Highscore;
import uk.calnotra.android.airtraffic.game.levels.JsonLevelConfig;
import uk.calnotra.android.airtraffic.game.levels.LevelConfiguration;
import uk.calnotra.android.airtraffic.hacks.Globals;
import uk.calnotra.android.gametools.GameActivity;
import uk.calnotra.android.gametools.game.BasicGameHost;
import uk.calnotra.android.gametools.game.GameHost;
import uk.calnotra.android.gametools.game.loop.BasicGameLoop;
import uk.calnotra.android.util.Enums;

/**
 * The actual game activity.
 * 
 */
public class ControlGameActivity extends GameActivity 
{

	/**
	 * An intent-extra key to pass when starting this activity that defines the
	 * name of the level to load (if the level name was not retrievable
	 * otherwise).
	 */
	public static final String BUNDLE_KEY_LEVEL_NAME = "level-name";

	/** A tag for logging. */
	public static final String TAG = ControlGameActivity.class.getSimpleName();

	/** The main game class. */
	private ControlGame mGame;
	/** The game host that controls the game. */
	private GameHost mGameHost;
	/** The name of the level we're playing. */
	private String mLevelName = null;

	/** The loader we call. */
	private Loader mLoader;

	/**
	 * Holds savedInstanceState when the activity is recreated and stays null on a fresh start. It
	 * is passed on to startGame.
	 */
	private Bundle mState;

	private ProgressBar mLoadProgressBar;
	private View mLoadingViewRoot;
	private JSONObject mJSONStateData = null;

	public ControlGameActivity() {
		super(R.id.gamesurface);

	}


	/**
	 * Lets onGameOver act once per activity instance. onCreate resets it.
	 */
	private boolean HACK_canquit = true;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) { 

		super.onCreate(savedInstanceState);


		HACK_canquit = true;


		// The isApplied check stops crash logging from being configured again on every onCreate in
		// the same process.
		if (!CrashLogging.isApplied()) {
			CrashLogging.
			configure().
			withElement(LogElements.stackTrace()).
			withElement(LogElements.platform()).
			withElement(LogElements.date()).
			withElement(LogElements.externalStorage()).
			withElement(LogElements.packageInfo(this)).
			withHandler(new FileLogHandler("crash-logs/control-game", "control-game", 2)).
			apply();
		}

		setContentView(R.layout.test_game_layout);

		mLoadProgressBar = findViewById(R.id.progress_bar);
		mLoadingViewRoot = findViewById(R.id.loading_view);
		mLoadProgressBar.setProgress(5);
		mLoadProgressBar.setMax(100);
		if(mLoadProgressBar == null) {
			throw new RuntimeException("no ProgressBar with the id progress_bar was found.");
		}

		if(mLoadingViewRoot == null) {
			throw new RuntimeException("no View with the id loading_view was found.");
		}

		
		
		// Grab JSON
		mJSONStateData = null;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if(sp != null) {
			String rawjson = sp.getString(PREF_KEY_JSON_DATA, null);
			// Strings of three characters or fewer, such as "{}", are skipped. A parse failure
			// leaves mJSONStateData null and the level starts fresh.
			if(rawjson != null && rawjson.length() > 3) {try {
				mJSONStateData = new JSONObject(rawjson);
			} catch (JSONException e) {
			}}
			// The snapshot is removed as soon as it is read, so it is used by one launch at most.
			// onStop writes a fresh one.
			sp.edit().remove(PREF_KEY_JSON_DATA).commit();
		}
		
		mLevelName = null;
		// 1. Check JSON for a level
		String JSONLevelName = null;
		if(mJSONStateData != null) {
			try {
				JSONLevelName = mJSONStateData.getString(BUNDLE_KEY_LEVEL_NAME);
				Log.d(TAG,"Got level name " + JSONLevelName + " from JSON.");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 2. Check passed in bundle for a level.
		String gotLevelName;
		if (savedInstanceState != null) {
			gotLevelName = savedInstanceState.getString(KEY_LEVEL);
			Log.d(TAG,"Got level name " + gotLevelName + " from savedInstanceState.");
			mState = savedInstanceState;
		} else {
			// 3. Check prefs for a level
			gotLevelName = PreferenceManager.getDefaultSharedPreferences(this).getString(AirTrafficControlApplication.PREF_KEY_CURRENT_LEVEL, "");
			Log.d(TAG,"Got level name " + gotLevelName + " from shared prefs.");

		} 
		// A saved instance state or the current-level pref wins over the JSON level. The JSON
		// snapshot is kept only when its level name matches, so state from another level is never
		// restored. The JSON level is used only when neither source gave a name.
		if(gotLevelName != null && ! gotLevelName.equals("")) {

			// If we got a level name from a savedInstanceState or the prefs we need to ensure the level matches
			if(JSONLevelName == null || ! JSONLevelName.equals(gotLevelName)) {
				mJSONStateData = null;
			}
			mLevelName = gotLevelName;

		} else {
			// 4. If all else fails use one from JSON
			mLevelName = JSONLevelName;	

		}
		// 5. Last, the level named by the intent that started us
		if(mLevelName == null || "".equals(mLevelName)) {
			mLevelName = getIntent().getStringExtra(BUNDLE_KEY_LEVEL_NAME);
		}

		if(mLevelName == null || "".equals(mLevelName)) {
			Toast.makeText(this, "No level has been set, select one in the 'Select Level' menu.", Toast.LENGTH_LONG).show();
			finish();
		}

	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save level name
		outState.putString(KEY_LEVEL, mLevelName);
	}

	private void onConfigLoaded(LevelConfiguration config) {
		startGame(config, mState);
	}

	/**
	 * Starts loading the level (once) now that the size of the game surface
	 * is known.
	 */
	private void onGameSizeKnown(int width, int height) {
		// Focus can be gained many times, but only one loader runs at a time, and none once the game
		// has started. A loader that could not start the game is cleared, so the next focus makes
		// a new one.
		if(mLoader == null && mGame == null) {
			AirTrafficControlApplication app = (AirTrafficControlApplication) getApplication();
			mLoader = new Loader(app, mLevelName, width, height);
			mLoader.execute();
		}
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		if(hasFocus) {
			SurfaceView sfv = getSurfaceView();

			int width = sfv.getWidth();
			int height = sfv.getHeight();
			// Before layout the surface can report zero. Loading then waits for a later focus
			// event that has a real size.
			if(width > 0 && height > 0) {
				onGameSizeKnown(width, height);
			} else {

				Log.w(TAG, "Size of the game's surfaceview was reported w/ at least one zero value. We cannot load based on this, ignoring. width: " + width + " height: " + height );

			}
		}

	}

	private void startGame(LevelConfiguration config, Bundle bundle) {


		// startGame may run only once per activity instance.
		if(mGame != null) {
			throw new IllegalStateException("The game has already been started!");
		}
		// Just because the size is known doesn't mean our window has focus, 
		// and we can't start the rendering thread if it's wrong
		if(hasWindowFocus()) {
			// Hide loading view
			mLoadingViewRoot.setVisibility(View.GONE);
			// Create a new game
			mGame = new ControlGame(this, config, getSurfaceView().getHolder(), getTouchscreen());
			// State is restored after the game is built and before the host starts the loop, so
			// the first update sees it. A restore failure is logged and the game runs from the
			// plain config.
			if(mJSONStateData != null) {
				try {
					mGame.initWithJSON(mJSONStateData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mGameHost = new BasicGameHost(mGame, new BasicGameLoop(mGame));
			mGameHost.onResume();
		} else {
			mLoader = null;
		}
	}

	public JSONObject addToJSON(JSONObject json) throws JSONException {


		json.put(BUNDLE_KEY_LEVEL_NAME, mLevelName);
		// mGame must be non-null here. onStop only calls this inside its mGame != null check.
		mGame.addToJSON(json);
		return json;
	}


	// *************** START GAME LIFECYCLE PROXIES
	@Override
	protected void onResume() {
		super.onResume();


		// onResume resumes the host that onPause paused.
		if(mGameHost != null) {
			mGameHost.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mGameHost != null) {
			mGameHost.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mGameHost != null) {
			mGameHost.onStop();
		}

		if (mLoader != null) {
			// cancel(false) does not interrupt loading. A cancelled AsyncTask gets onCancelled
			// instead of onPostExecute, so the game is never started from it; the next focus
			// makes a new loader.
			mLoader.cancel(false);
			mLoader = null;
		}

		// This should make sure our config is serialized even if this game is phased out of memory shortly.
		// (onDestroy is not guaranteed to be called)
		if(mGame != null) {
			try {

				JSONObject json = new JSONObject();
				Log.d(TAG,"Adding to JSON...");
				addToJSON(json);

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

				if(sp != null) {
					String rawjson = json.toString();
					if(rawjson != null && rawjson.length() > 3) {
						// Uses the same three-character minimum as the read in onCreate. Any
						// exception while saving is swallowed, so onStop never fails on
						// serialization.
						sp.edit().putString(PREF_KEY_JSON_DATA, rawjson ).commit();
					}
				}
			} catch (Exception e) {

			}
		}

		if(isFinishing()) {
			Log.i(TAG,"finishing game activity.");
			// Drop previous values as soon as possible for GC to not have to handle them
			Log.i(TAG, "Dropping game references and telling the system to GC");
			mGame = null;
			mGameHost = null;
			mLoader = null;

			System.gc();

		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(isFinishing()) {
			// The music is only stopped and released when finishing. A destroy for recreation
			// keeps Globals.sLevelSound until the next instance's loader replaces it.
			if(Globals.sLevelSound != null) {
				Globals.sLevelSound.stop();
				Globals.sLevelSound.release();
				Globals.sLevelSound = null;
			}

		}
	}

	/** The key used to store the level name in the bundle. */
	private static final String KEY_LEVEL = ControlGameActivity.class.getName() + ".Level";

	/** The prefs key for the last known serialized data. */
	public static final String PREF_KEY_JSON_DATA = ControlGameActivity.class.getName() + "#JSONData";

	/**
	 * This runs on the UI thread, since ControlGame posts it there. The 3000 ms wait happens on a
	 * separate thread; the high-score screen then gets the score as a JSON string under "json",
	 * and this activity finishes.
	 */
	public void onGameOver(final Highscore highscore) {
		if(HACK_canquit) {
		HACK_canquit = false;
			final ControlGameActivity activity = this;
			new Thread(new Runnable() {
	
				@Override
				public void run() {
					try {
					Thread.sleep(3000);} catch (Exception e) {}
					Intent i = new Intent(activity, HighscoreActivity.class);
					JSONObject o = new JSONObject();
					try {
						i.putExtra("json", highscore.addToJSON(o).toString());
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
					startActivity(i);
					finish();
				}
			} , "Gameover delay thread") .start();
		}
	}

	/**
	 * Loads the level in a background thread and starts the game.
	 */
	private class Loader extends AsyncTask<Void, Void, LevelConfiguration> implements AirTrafficControlApplication.ProgressListener {

		/** The level to load. */
		private final String mLevel;
		private final int mWidth;
		private final int mHeight;
		/** The application. */
		private final AirTrafficControlApplication mApp;

		/** The last progress value received. */
		private volatile int mLastProgress;
		/** The last progress max value received. */
		private volatile int mLastProgressMax;

		/**
		 * Construct a new Loader.
		 * 
		 * @param app The application (used to retrieve the level configuration).
		 * @param level The level to load.
		 * @param width The width of the view.
		 * @param height The height of the view.
		 */
		public Loader(AirTrafficControlApplication app, String level, int width, int height) {


			Log.d(TAG, "Async loading " + level);

			this.mLevel = level;
			this.mApp = app;
			mLastProgress = 2;
			mLastProgressMax = 100;
			mLoadProgressBar.setProgress(mLastProgress);
			mLoadProgressBar.setMax(mLastProgressMax);
			this.mWidth = width;
			this.mHeight = height;
		}


		@Override
		protected LevelConfiguration doInBackground(Void... params) {
			try {

				LevelConfiguration config = mApp.getLevelManager(ControlGameActivity.this).getLevelConfiguration(mLevel, this);


				// One sound player is created per process and shared through Globals.
				if(Globals.sSoundPlayer == null) {
					Globals.sSoundPlayer = AirTrafficControlApplication.createMeASoundPlayerKthx(mApp);
				}

				// Load music, releasing the player that an earlier instance left
				if(Globals.sLevelSound != null) {
					Globals.sLevelSound.release();
				}
				Globals.Levels level = Enums.forName(config.getLevelName(), Globals.Levels.DEFAULT, Globals.Levels.values());
				Globals.sLevelSound = MediaPlayer.create(getApplicationContext(), level.getMusicResId());

				return config;
			} catch (JsonLevelConfig.ConfigurationFileException e) {
				// If we couldn't load the level there's not a whole lot we can do.
				throw new RuntimeException("Could not load level: " + mLevel, e);
			}

		}

		/*
	 	 * Proxies to this class's onProgressUpdate(Void... values) in the UI thread.
		 * @see uk.calnotra.android.airtraffic.AirTrafficControlApplication.ProgressListener#onProgressUpdate(int, int)
		 */
		@Override
		public void onProgressUpdate(int progress, int maxProgress) {

			Log.i(TAG, "onProgressUpdate: " + mLastProgress + " / " + mLastProgressMax);


			// These fields are written on the loading thread and read on the UI thread. If several
			// updates arrive before the UI runs, only the latest values are shown.
			mLastProgress = progress;
			mLastProgressMax = maxProgress;

			publishProgress();
		}

		/**
		 * Set the progress in the UI thread.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			Log.i(TAG, "Progress: " + mLastProgress + " / " + mLastProgressMax);

			mLoadProgressBar.setMax(mLastProgressMax);
			mLoadProgressBar.setProgress(mLastProgress);
		}

		/*
		 * Called on the UI thread.
		 */
		@Override
		protected void onPostExecute(LevelConfiguration result) {

			if(result != null && ! isCancelled()) {
				onConfigLoaded(result);
			} else {
				// A null result finishes the activity instead of starting a game.
				finish();
			}
		}
	}

}
