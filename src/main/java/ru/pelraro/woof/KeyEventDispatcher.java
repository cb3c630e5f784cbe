package ru.pelraro.woof;

import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the host activity's key events to the screens that listen for them (the camera takes the
 * volume and camera keys as its shutter while it is resumed).
 */
public class KeyEventDispatcher {
    public interface KeyListener {
        boolean onKeyDown(int keyCode, KeyEvent event);

        boolean onKeyUp(int keyCode, KeyEvent event);

        boolean onKeyLongPress(int keyCode, KeyEvent event);
    }

    /** Iterated by the activity while listeners may add or remove themselves. */
    public final List<KeyListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(KeyListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(KeyListener listener) {
        listeners.remove(listener);
    }
}
