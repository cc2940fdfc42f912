package uk.calnotra.android.gametools.input;

import android.view.KeyEvent;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link Keyboard} fed with Android's key events.
 * <p>
 * The key events are delivered on the UI thread and the game asks
 * {@link #isKeyDown(int)} on its own thread, so the keys that are down are
 * kept in a concurrent set.
 *
 */
public class AndroidAdapterKeyboard implements Keyboard {

    /**
     * The codes of the keys that are currently down.
     */
    private final Set<Integer> mKeysDown;

    /**
     * Create a new {@link AndroidAdapterKeyboard} with no key down.
     */
    public AndroidAdapterKeyboard() {
        mKeysDown = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    }

    /**
     * Record that a key went down.
     *
     * @param keyCode the code of the key.
     * @param event the event. Not used; may be null.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        mKeysDown.add(keyCode);
    }

    /**
     * Record that a key went up.
     *
     * @param keyCode the code of the key.
     * @param event the event. Not used; may be null.
     */
    public void onKeyUp(int keyCode, KeyEvent event) {
        mKeysDown.remove(keyCode);
    }

    @Override
    public boolean isKeyDown(int keyCode) {
        return mKeysDown.contains(keyCode);
    }
}
