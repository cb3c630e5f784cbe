/*
 * Two requests that dialog content sends to its host to close the dialog.
 */
package ru.pelraro.woof.widget.dialog;

public interface DialogController {
    void dismiss();

    void cancel();
}
