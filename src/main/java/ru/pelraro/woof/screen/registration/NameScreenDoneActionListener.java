/*
 * Handles the keyboard's Done action on the name field. It sets the Done button from nameAvailable
 * and starts the upload only when the name is available.
 */
package ru.pelraro.woof.screen.registration;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class NameScreenDoneActionListener implements TextView.OnEditorActionListener
{

    final NameScreen screen;

    NameScreenDoneActionListener(NameScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            boolean done = screen.nameAvailable;
            screen.doneButton.setEnabled(done);
            if (done) {
                screen.start();
            }
            // Every Done action is consumed, even when nothing starts, so the default Done
            // handling does not run.
            handled = true;
        }
        return handled;
    }

}
