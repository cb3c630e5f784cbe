package ru.pelraro.woof.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import life.o.R;

import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.screen.Screen;

/**
 * Base for views shown inside a DialogScreen; dismiss and cancel go to the attached controller.
 */
public abstract class DialogContent extends Screen implements DialogInterface, Marker {

    private DialogController dialogCallback;

    public DialogContent(Context context) {
        super(context);
    }

    /** Whether back or a tap outside the content closes the dialog. */
    public boolean isCancelable() {
        return true;
    }

    /** The dialog's own part; a tap outside of it is a tap outside the dialog. */
    protected View getDialogContentView() {
        return findViewById(R.id.dialog_content);
    }

    void setDialogInterface(DialogController dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void dismiss() {
        // Before a controller is set, both calls do nothing.
        if (dialogCallback != null) {
            dialogCallback.dismiss();
        }
    }

    @Override
    public void cancel() {
        if (dialogCallback != null) {
            dialogCallback.cancel();
        }
    }

}
