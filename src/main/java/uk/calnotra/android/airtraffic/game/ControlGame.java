package uk.calnotra.android.airtraffic.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.bigfungames.android.flightfrenzy.lite2.R;
import uk.calnotra.android.airtraffic.game.levels.LevelConfiguration;
import uk.calnotra.android.airtraffic.hacks.Globals;
import uk.calnotra.android.gametools.game.BasicCanvasProvider;
import uk.calnotra.android.gametools.game.CanvasProvider;
import uk.calnotra.android.gametools.game.Game;
import uk.calnotra.android.gametools.game.JSONable;
import uk.calnotra.android.gametools.input.EventPumpingTouchscreen;

/**
 * The game for the ControlGameActivity.
 * 
  */
public final class ControlGame
implements Game, JSONable{

	/** A tag for logging. */
	private static final String TAG = ControlGame.class.getSimpleName();

	/** A shared random number generator. */
	public static final Random RND = new Random();
	/** How long the game has been running, in milliseconds. */
	private long mGameDurationMs;
	private Paint mDebugTextPaint = new Paint();
	private boolean mIsFirstRun = true;

	private float mTestAngle = 0;
	
	private LevelComponent mGameLevel;


	/** The canvas provider we got from our GameActivity. */
	private final CanvasProvider mCanvasProvider;
	/** The touchscreen we got from our GameActivity. */
	private EventPumpingTouchscreen mTouchscreen;


	/** The host game activity. */
	private final ControlGameActivity mGameActivity;

	/**
	 * @param activity The hosting activity.
	 * @param config The level configuration.
	 * @param surfaceHolder The surface holder.
	 * @param touchscreen The event pumping touchscreen. 
	 */
	public ControlGame(ControlGameActivity activity, LevelConfiguration config, SurfaceHolder surfaceHolder, EventPumpingTouchscreen touchscreen) {

		// Fails fast before the canvas provider or the level is built.
		if(surfaceHolder == null) {
			throw new NullPointerException("surfaceHolder was null");
		}
		if(touchscreen == null) {
			throw new NullPointerException("touchscreen was null");
		}
		mCanvasProvider = new BasicCanvasProvider(surfaceHolder);

		mTouchscreen = touchscreen;
		mDebugTextPaint.setColor(Color.GREEN);
		mDebugTextPaint.setTextSize(10);
		
		mGameLevel = new LevelComponent(config, mTouchscreen);
		mGameLevel.setGameoverImage(activity.getResources().getDrawable(R.drawable.game_over));
		mGameLevel.setDemoOverImage(activity.getResources().getDrawable(R.drawable.demo_over_ul));

		mGameActivity = activity;
	}

	@Override
	public void begin() {
		if(mIsFirstRun) {
			mIsFirstRun = false;
		}
		// The loader sets the level music. It stays null if MediaPlayer.create failed, so both
		// calls are guarded.
		if(Globals.sLevelSound != null) {
			Globals.sLevelSound.setLooping(true);
			Globals.sLevelSound.start();
		}

	}

	public void update(float deltaSeconds) {
		
		
		// Each frame adds its rounded milliseconds, so the total can drift from real time. Sixty
		// frames of 0.0166 s add 60 × 17 = 1020 ms rather than 996.
		mGameDurationMs += Math.round(deltaSeconds * 1000);

		// The touchscreen is updated before the level in the same frame.
		mTouchscreen.update(deltaSeconds);
		mGameLevel.update(deltaSeconds);
		// This check repeats on every update while the game stays over, so onGameOver can be
		// posted many times. The activity's HACK_canquit flag lets only the first call act.
		if(mGameLevel.isGameOver()) {
			mGameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					mGameActivity.onGameOver(mGameLevel.getGameScore());
				}
			});
		}
		
		
		mTestAngle += deltaSeconds * 0.5;
	}

	@Override
	public void draw(float interpolation) {
		try {
			Canvas canvas = mCanvasProvider.borrowCanvas();



			try {


				mGameLevel.draw(canvas, null);

			} finally {
				// The finally block hands the canvas back even if drawing throws. When
				// borrowCanvas throws, there is no canvas to return and the frame is skipped.
				mCanvasProvider.returnCanvas(canvas);


			}
		} catch (CanvasProvider.CanvasNotAvailableException e) {
			// We couldn't grab the canvas so we didn't draw this frame, it's no big deal though, just continue.
		}
	}



	/**
	 * The music is paused, not stopped, so the next begin() resumes it from the same place.
	 */
	public void end() {
		if(Globals.sLevelSound != null) {
			Globals.sLevelSound.pause();
		}
	}
	public JSONObject addToJSON(JSONObject json) throws JSONException {
	
		// Only the level's state is written. mGameDurationMs is not saved.
		return mGameLevel.addToJSON(json);
	}

	@Override
	public JSONObject initWithJSON(JSONObject json) throws JSONException {
		mGameLevel.initWithJSON(json);
		// The same object that was passed in is returned.
		return json;
	}

}
