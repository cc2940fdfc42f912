package uk.calnotra.android.gametools.input;

/**
 * Tells a game which keys are held down.
 *
 */
public interface Keyboard {

    /**
     * @param keyCode a key code, one of the {@code KEYCODE_} constants of
     *            {@link android.view.KeyEvent}.
     * @return true if that key is currently down.
     */
    boolean isKeyDown(int keyCode);
}
