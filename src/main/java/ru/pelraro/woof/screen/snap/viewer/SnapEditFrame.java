/*
 * Snap page for edit mode that adds a delete action. A click pauses playback, shows a confirmation
 * dialog through the hosting ActivityHost and, when confirmed, reports the bound snap to a
 * DeleteListener.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;

import life.o.R;

import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog_;

@SuppressLint("ViewConstructor")
public class SnapEditFrame extends BaseSnapFrame {
//from constructor

    final ActivityHost screenHost;
    final DeleteListener deleteListener;

    public SnapEditFrame(final Context c, final DeleteListener deleteListener) {
        super(c);
        this.deleteListener = deleteListener;
        // The context must be an ActivityHost, since dialogs are created through it.
        screenHost = (ActivityHost) c;
    }

    private void deleteSnap() {
        if (getBoundData() != null) {
            deleteListener.onDelete(getBoundData());
        }
    }

    // pauses playback and asks for confirmation before deleting
    void onRemoveClick() {
        snapPage.pausePlayback();
        final SimpleChoiceDialog.Builder builder = new SimpleChoiceDialog.Builder(getContext())
                .setMessage(R.string.want_to_delete_snap);
        builder.clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Playback stays paused after a confirmed delete. Only the negative button
                    // resumes it; other button codes leave the dialog open and playback paused.
                    deleteSnap();
                    dialog.dismiss();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                    snapPage.resumePlayback();
                }
            }
        };
        screenHost.createDialog(SimpleChoiceDialog_.newSimpleChoiceDialog(builder));
    }

    /**
     * Receives the snap to delete; SnapStoryView.SnapStoryListener extends it.
     */
    interface DeleteListener {
        void onDelete(SnapItem snapItem);
    }
}
