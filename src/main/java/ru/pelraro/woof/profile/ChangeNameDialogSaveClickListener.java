/*
 * Handles the Save button of the change-name dialog. Text equal to the current name just hides the
 * keyboard and closes the dialog. Other text clears listenerGroup, registers a wrapped update
 * listener there and sends the new name through nickController.protocol.updateNickname. The dialog
 * closes when the update succeeds or fails.
 */
package ru.pelraro.woof.profile;

import android.view.View;
import android.widget.Toast;

import life.o.R;

import ru.pelraro.woof.controller.profile.NicknameChangeCallback;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ViewUtils;

final class ChangeNameDialogSaveClickListener implements android.view.View.OnClickListener {

    final ChangeNameDialog dialog;

    ChangeNameDialogSaveClickListener(ChangeNameDialog changenamedialog) {
        dialog = changenamedialog;
    }

    @Override
    public final void onClick(View view) {
        String s = dialog.nickInput.getText().toString();
        if (s.equals(dialog.currentName)) {
            ViewUtils.hideSoftKeyboard(dialog.nickInput);
            dialog.dismiss();
            return;
        }
        // Clearing listenerGroup first leaves the save callback as the one listener added
        // afterwards, and onDetach still unregisters it.
        dialog.listenerGroup.unregister();
        CallbackHolder.CallbackRef callbackref = CallbackHolder.wrapProxy(new ru.pelraro.woof.controller.profile.AvatarUploader.AvatarCallbacks.ProfileUpdateListener() {

            @Override
            public final void onSuccess() {
                dialog.dismiss();
            }

            @Override
            public final void onError() {
                // On failure a short toast is shown and the dialog still closes, so changing the
                // name again means reopening it.
                Toast.makeText(dialog.getContext(), R.string.error_change_username, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

        });
        dialog.listenerGroup.add(callbackref);
        ru.pelraro.woof.controller.profile.AvatarUploader.AvatarCallbacks.ProfileUpdateListener listener = CallbackHolder.createAsync(ru.pelraro.woof.controller.profile.AvatarUploader.AvatarCallbacks.ProfileUpdateListener.class, (ru.pelraro.woof.controller.profile.AvatarUploader.AvatarCallbacks.ProfileUpdateListener) callbackref.target);
        // NicknameChangeCallback is given the controller, the async listener and the new name.
        dialog.nickController.protocol.updateNickname(s, new NicknameChangeCallback(dialog.nickController, listener, s));
        // Kept open until onSuccess or onError dismisses it.
        ViewUtils.hideSoftKeyboard(dialog.nickInput);
    }
}
