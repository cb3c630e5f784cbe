/*
 * Holds the state and status display of a dialog for changing the user name. setStatus maps a
 * CheckStatus code to the status text, the progress spinner and whether Save is enabled.
 * ChangeNameDialogNameCheckWatcher calls it as the text changes, and
 * ChangeNameDialogSaveClickListener reads nickInput and currentName on Save. Subscriptions kept in
 * listenerGroup and its child statusSubscriptions are dropped when the dialog detaches.
 */
package ru.pelraro.woof.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.woof.controller.profile.AvatarUploader;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.DialogContent;

@SuppressLint("ViewConstructor")
public class ChangeNameDialog extends DialogContent {

    // States of the user name check shown under the input
    static final class CheckStatus {
        public static final int CHECKING = 1;
        public static final int AVAILABLE = 2;
        public static final int UNAVAILABLE = 3;
        public static final int EXISTS = 4;
        public static final int EMPTY = 5;
        public static final int UNCHANGED = 6;
        public static final int NETWORK_ERROR = 7;

        protected CheckStatus() {
        }

        private static final int[] VALUES = {
                CHECKING, AVAILABLE, UNAVAILABLE, EXISTS, EMPTY, UNCHANGED, NETWORK_ERROR,
        };

        /**
         * Returns a copy so callers cannot change VALUES.
         */
        public static int[] getValues() {
            return VALUES.clone();
        }
    }

    TextView statusText;
    ProgressBar progressBar;
    Button saveButton;
    EditText nickInput;

    /**
     * Set in ChangeNameDialog_.init_; used both for the name check and for saving the new name.
     */
    AvatarUploader nickController;
    /**
     * The name shown when the dialog opened; typed text equal to it counts as unchanged, and Save
     * then closes the dialog without a request.
     */
    String currentName;
    CompositeSubscription listenerGroup = new CompositeSubscription();
    /**
     * Created from listenerGroup so the per-edit check subscriptions can be cleared on their own,
     * while onDetach unregisters listenerGroup.
     */
    CompositeSubscription statusSubscriptions = listenerGroup.createChild();

    public ChangeNameDialog(Context context, String name) {
        super(context);
        this.currentName = name;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Hides the keyboard attached to the activity's currently focused view.
        ViewUtils.hideSoftKeyboard(getActivity().getCurrentFocus());
    }

    @Override
    public final void onDetach() {
        listenerGroup.unregister();
        super.onDetach();
    }

    final void setStatus(int status) {
        // The status line is made visible even for an unknown code, which then returns before
        // touching the text or Save.
        ViewUtils.setVisible(statusText, true);
        // Save ends up enabled only for AVAILABLE and UNCHANGED; for example, CHECKING shows the
        // spinner and disables Save until an answer arrives.
        boolean enableSave = true;
        switch (status) {
            case CheckStatus.CHECKING:
                statusText.setText(R.string.profile_status_checking);
                ViewUtils.setVisible(progressBar, true);
                enableSave = false;
                break;
            case CheckStatus.AVAILABLE:
                statusText.setText(R.string.profile_status_available);
                ViewUtils.setVisible(progressBar, false);
                enableSave = true;
                break;
            case CheckStatus.UNAVAILABLE:
                statusText.setText(R.string.error_unavailable_username);
                ViewUtils.setVisible(progressBar, false);
                enableSave = false;
                break;
            case CheckStatus.EXISTS:
                statusText.setText(R.string.profile_status_exist);
                ViewUtils.setVisible(progressBar, false);
                enableSave = false;
                break;
            case CheckStatus.EMPTY:
                statusText.setText("");
                ViewUtils.setVisible(progressBar, false);
                enableSave = false;
                break;
            case CheckStatus.UNCHANGED:
                statusText.setText("");
                ViewUtils.setVisible(progressBar, false);
                enableSave = true;
                break;
            case CheckStatus.NETWORK_ERROR:
                statusText.setText(R.string.error_internet_connection);
                ViewUtils.setVisible(progressBar, false);
                enableSave = false;
                break;
            default:
                return;
        }

        setEnabledSave(enableSave);
    }

    private void setEnabledSave(boolean enable) {
        saveButton.setEnabled(enable);
    }
}
