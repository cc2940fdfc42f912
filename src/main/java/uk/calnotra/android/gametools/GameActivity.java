package uk.calnotra.android.gametools;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import uk.calnotra.android.gametools.input.AndroidAdapterKeyboard;
import uk.calnotra.android.gametools.input.EventPumpingTouchscreen;
import uk.calnotra.android.gametools.input.Keyboard;
import uk.calnotra.android.gametools.input.WorkerThreadTouchscreen;

/**
 * An Activity to use when building a game. It extends {@link Activity} and adds
 * support for input through the touchscreen and a keyboard, delivering Android's
 * key events to the {@link Keyboard} interface so that the game need not care.
 *
 */
public abstract class GameActivity extends Activity {
    /** Logger tag. */
    private static final String TAG = "GameActivity";

    /**
     * The surface view id you provide in the constructor.
     * We'll use it to find your game view in {@link #setContentView(int)}.
     */
    private final int mSurfaceViewResId;
    /** The game view we found the last time the content view was set. */
    private SurfaceView mGameView;

    /** Our keyboard, if someone has asked for it. */
    private AndroidAdapterKeyboard mKeyboard;

    /** The touchscreen to plug into Android. */
    private EventPumpingTouchscreen mGameTouchscreen;
    /** Listener that receives the touch events. */
    private View.OnTouchListener mGameTouchscreenInput;

    /**
     * Create a new GameActivity. Will search all calls to setContentView to find
     * the surface view.
     *
     * @param surfaceViewResId      The id of the surface view.
     */
    public GameActivity(int surfaceViewResId) {
        mSurfaceViewResId = surfaceViewResId;

        // Created in the constructor so the touchscreen exists before onCreate, and before any
        // touch event can reach dispatchTouchEvent.
        WorkerThreadTouchscreen touchscreen = new WorkerThreadTouchscreen();
        mGameTouchscreen = touchscreen;
        mGameTouchscreenInput = touchscreen.getInput();
    }

    /**
     * Subclasses that override this should call super before their own custom
     * set up code.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Looked up after super.setContentView so that the newly inflated layout is what gets
        // searched.
        View gameSurface = findViewById(mSurfaceViewResId);
        if(gameSurface == null) {
            throw new RuntimeException("No view found with the id gamesurface. A SurfaceView " +
                                           "with the id " +
                                           "uk.calnotra.android.gametools.R.id.gamesurface");
        } else if(!(gameSurface instanceof SurfaceView)) {
            throw new RuntimeException("a view with the id " +
                                           "uk.calnotra.android.gametools.R.id.gamesurface was" +
                                           "found, but it was not a type of SurfaceView: " +
                                           gameSurface);
        } else {
            // Replaced on every setContentView call, so this is the view from the latest layout.
            mGameView = (SurfaceView) gameSurface;
        }
    }

    /**
     * Subclasses that override this should call super first thing where
     * convenient.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Fail early if no game view was found by setContentView().
        if(mGameView == null) {
            throw new RuntimeException("Error: no game view is set. " +
                                       "Ensure you call setContentView() in onCreate()?");
        }
    }

    /**
     * @return an implementation of the keyboard class
     */
    public Keyboard getKeyboard() {
        // Created lazily: key events are dropped until getKeyboard() has been called once.
        if (mKeyboard == null) {
            mKeyboard = new AndroidAdapterKeyboard();
        }
        return mKeyboard;
    }

    /**
     * @return the surfaceview inside this activity.
     */
    public SurfaceView getSurfaceView() {
        return mGameView;
    }

    /**
     * Delivers key events to the keyboard if one is attached, see {@link #getKeyboard()}.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mKeyboard != null) {
            mKeyboard.onKeyDown(keyCode, event);
        }
        // The keyboard never consumes the event; the result is always the default Activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivers key events to the keyboard if one is attached, see {@link #getKeyboard()}.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mKeyboard != null) {
            mKeyboard.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Passes every touch event to the game's touchscreen before the normal
     * dispatch, so that the game can just use the touchscreen of this class.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The view argument is null here, so the listener must not depend on it.
        mGameTouchscreenInput.onTouch(null, ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * @return The touchscreen implementation being used by this activity.
     */
    public EventPumpingTouchscreen getTouchscreen() { return mGameTouchscreen; }
}
