/*
 * Dialog content for creating a channel with a name, description and avatar. On attach it loads
 * presenter state and subscribes to presenter callbacks. State changes swap the add-avatar
 * placeholder for the chosen bitmap and refresh the done button. Upload errors restore the button,
 * and a created channel replaces the dialog's views with a ShowcaseChannelView bound to that
 * chat's info. Name edits reach the presenter through a text watcher, and onDoneClick passes the
 * description after switching to a progress state. Detach undoes the attach: it unregisters the
 * subscriptions, removes the watcher and destroys the presenter.
 */
package ru.pelraro.woof.screen.livechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.ScreenHost;
import ru.pelraro.woof.chat.data.ChangeLinkArgs;
import ru.pelraro.woof.chat.data.ChatDataSource;
import ru.pelraro.woof.chat.data.ChatInfoListener;
import ru.pelraro.woof.chat.data.ChatKey;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.screen.AvatarChoiceScreen_;
import ru.pelraro.woof.screen.showcase.ShowcaseChannelView;
import ru.pelraro.woof.screen.showcase.ShowcaseChannelView_;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.RoundedBitmapView;
import ru.pelraro.woof.widget.dialog.DialogContent;

public class CreateChannelDialog extends DialogContent {

    CreateChannelPresenter presenter;

    ChatDataSource chatManager;

    ShowcaseChannelView channelView;

    View dialogContent;

    RoundedBitmapView avatarView;

    View addAvatarButton;

    Button doneButton;

    EditText nameInput;

    View progressView;

    View avatarButton;

    EditText descriptionInput;

    int avatarRadius;

    final ScreenHost activity;

    /**
     * Collects every subscription made while attached, including ones added later from callbacks,
     * so a single unregister on detach releases them all.
     */
    private Subscription subscriptions = new Subscription();

    public CreateChannelDialog(Context context) {
        super(context);
        // Throws ClassCastException unless the context implements ScreenHost, which is needed to
        // navigate to the avatar chooser.
        activity = (ScreenHost) context;
    }

    @Override
    public final void onAttach() {
        super.onAttach();
        presenter.loadState();
        subscriptions.add(presenter.subscribe(new CreateChannelPresenter.Callbacks() {
            @Override
            public void onStateChanged(ChannelState s) {
                Bitmap bitmap = s.avatar;
                // With no avatar yet, the add button is shown in place of the image.
                if (bitmap == null) {
                    ViewUtils.setVisible(addAvatarButton, true);
                    ViewUtils.setVisible(avatarView, false);
                } else {
                    ViewUtils.setVisible(addAvatarButton, false);
                    ViewUtils.setVisible(avatarView, true);
                    avatarView.setImageBitmap(bitmap);
                }
                updateDoneButton();
            }

            @Override
            public void onChannelCreated(UiContact chat) {
                // Turns the created contact into a chat key, then waits for that chat's info
                // before swapping the view.
                ChatKey chatKey = chatManager.keyFor(chat);
                subscriptions.add(chatManager.observeChat(chatKey,
                        new ChatInfoListener() {
                            @Override
                            public void onChatInfo(ChangeLinkArgs chatInfo) {
                                channelView = ShowcaseChannelView_.create(getContext());
                                channelView.bind(chatInfo);
                                // Replaces the whole form, so the inputs disappear after creation;
                                // each onChatInfo call builds a fresh ShowcaseChannelView.
                                removeAllViews();
                                addView(channelView);

                                // Added to the shared set so detach releases it too.
                                subscriptions.add(channelView.loadDialogInfo());
                            }
                        }
                ));
            }

            @Override
            public void onUploadError() {
                // Reverses the progress state set in onDoneClick so the user can try again.
                ViewUtils.setVisible(progressView, false);
                doneButton.setText(R.string.avatar_crop_confirm);
                doneButton.setEnabled(true);
                ViewUtils.showToast(getContext(), R.string.avatar_upload_error);
            }
        }));
        nameInput.addTextChangedListener(nameWatcher);
    }

    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so a name made only of spaces counts as empty when the done button is
            // checked.
            presenter.setName(s.toString().trim());
            updateDoneButton();
        }
    };

    @Override
    protected View getDialogContentView() {
        return dialogContent;
    }

    /**
     * Done is enabled only when state has been loaded, an avatar is set and the trimmed name is
     * non-empty; a chosen avatar alone keeps it disabled.
     */
    private void updateDoneButton() {
        doneButton.setEnabled(
                presenter.state != null &&
                        presenter.state.avatar != null &&
                        !TextUtils.isEmpty(presenter.state.name)
        );
    }

    @Override
    public final void onDetach() {
        hideKeyboard();
        super.onDetach();
        // Only set once a channel has been created.
        if (channelView != null)
            channelView.releaseAvatar();
        subscriptions.unregister();
        nameInput.removeTextChangedListener(nameWatcher);
        // The presenter is destroyed last, after its callbacks have been unregistered.
        presenter.destroy();
    }

    final void add_channel_avatar() {
        hideKeyboard();
        activity.navigateTo(AvatarChoiceScreen_.build(getContext(), AvatarChoiceScreen.Target.CHANNEL));
    }

    final void onDoneClick() {
        ViewUtils.setVisible(progressView, true);
        // The label is cleared so the progress view shows over an empty button; onUploadError
        // restores the label.
        doneButton.setText("");
        doneButton.setEnabled(false);
        hideKeyboard();
        // Unlike the name, the description is passed as typed, without trimming.
        presenter.setDescription(descriptionInput.getText().toString());
    }

    /**
     * Both inputs are handled because either may hold focus.
     */
    final void hideKeyboard() {
        ViewUtils.hideKeyboard(nameInput);
        ViewUtils.hideKeyboard(descriptionInput);
    }
}
