/*
 * Checks a typed user name after each edit of the change-name input. Empty text and text equal to
 * the current name are settled locally. Any other text shows CHECKING and is passed to
 * nickController.fetchAvatar, whose answer arrives on a listener that sets the matching status on
 * the dialog. The previous check's subscription is dropped on every edit, so only the latest
 * request stays registered.
 */
package ru.pelraro.woof.profile;

import android.text.Editable;
import android.text.TextUtils;

import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.TextWatcherAdapter;

final class ChangeNameDialogNameCheckWatcher extends TextWatcherAdapter {

    final ChangeNameDialog dialog;

    ChangeNameDialogNameCheckWatcher(ChangeNameDialog changenamedialog) {
        super();
        dialog = changenamedialog;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        dialog.statusSubscriptions.unregister();
        // With currentName "rex": "" gives EMPTY and disables Save, "rex" gives UNCHANGED and
        // enables Save, and "rexy" gives CHECKING and waits for an answer.
        if (TextUtils.isEmpty(editable)) {
            dialog.setStatus(ChangeNameDialog.CheckStatus.EMPTY);
        } else if (editable.toString().equals(dialog.currentName)) {
            dialog.setStatus(ChangeNameDialog.CheckStatus.UNCHANGED);
        } else {
            dialog.setStatus(ChangeNameDialog.CheckStatus.CHECKING);
            // Ask whether the typed name is free; answers arrive through the status subscription
            CallbackHolder.CallbackRef checksubscription = CallbackHolder.wrapProxy(new ru.pelraro.woof.controller.profile.AvatarUploader.AvatarCallbacks.AvatarStatusListener() {

                @Override
                public final void onStart(String s) {
                    // onStart maps to EXISTS, onProgress to AVAILABLE, onFinish to UNAVAILABLE and
                    // onError to NETWORK_ERROR; of these, only onProgress leaves Save enabled.
                    dialog.setStatus(ChangeNameDialog.CheckStatus.EXISTS);
                }

                @Override
                public final void onProgress(String s) {
                    dialog.setStatus(ChangeNameDialog.CheckStatus.AVAILABLE);
                }

                @Override
                public final void onFinish(String s) {
                    dialog.setStatus(ChangeNameDialog.CheckStatus.UNAVAILABLE);
                }

                @Override
                public final void onError() {
                    dialog.setStatus(ChangeNameDialog.CheckStatus.NETWORK_ERROR);
                }

            });
            // The ref is added so the next edit or onDetach can unregister it; the async listener
            // handed to fetchAvatar is built from the same wrapped target.
            dialog.statusSubscriptions.add(checksubscription);
            dialog.nickController.fetchAvatar(editable.toString(), CallbackHolder.createAsync(ru.pelraro.woof.controller.profile.AvatarUploader.AvatarCallbacks.AvatarStatusListener.class, (ru.pelraro.woof.controller.profile.AvatarUploader.AvatarCallbacks.AvatarStatusListener) checksubscription.target));
        }
    }
}
