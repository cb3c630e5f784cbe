/*
 * Dialog body for a long-pressed chat message: sender name and colour, time, a media preview with
 * its text, and forward, copy and delete actions that vary by message type. init fills it once the
 * view fields are set, handing the media view and content text to a MessageMediaBinder whose image
 * binding onDetach undoes. A global layout listener added in the constructor trims content text
 * that lays out taller than maxContentHeight.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.chat.MessageForwarder;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.TextMessage;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.util.SelfRemovingLayoutListener;
import ru.pelraro.woof.util.TimeFormats;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.DialogContent;

@SuppressLint("ViewConstructor")
public class ChatMessageContextDialog extends DialogContent {

    TextView timeView;

    TextView senderView;

    TextView contentTextView;

    LinearLayout contentContainer;

    ViewGroup forwardButton;

    ViewGroup copyButton;

    ViewGroup deleteButton;

    ProfileStore profileManager;

    NameFormatter contactResolver;

    MessageMediaBinder presenter;

    MessageForwarder messageActions;

    int secondaryColor;

    int quaternaryColor;

    int imageMargin;

    int maxContentHeight;

    /**
     * Fixed at construction; init and every action read it.
     */
    final ChatMessage message;

    public ChatMessageContextDialog(final Context context, final ChatMessage message) {
        super(context);
        this.message = message;
        // Registered before the views exist; contentTextView is read only when a layout pass
        // happens.
        getViewTreeObserver().addOnGlobalLayoutListener(new SelfRemovingLayoutListener(this) {
            @Override
            public void onGlobalLayout() {
                super.onGlobalLayout();
                Layout layout = contentTextView.getLayout();
                // A null layout means the text has not been laid out yet, so nothing is trimmed.
                if(layout != null && layout.getHeight() > maxContentHeight) {
                    // Sums the widths of the first getMaxLines() lines and ellipsizes the whole
                    // text into that total width, so it ends within about that many lines. With
                    // three lines of widths 300, 300 and 280 px, the budget is 880 px.
                    int trimmedWidth = 0;
                    for (int i = 0; i < contentTextView.getMaxLines(); i++) {
                        trimmedWidth += layout.getLineWidth(i);
                    }
                    contentTextView.setText(TextUtils.ellipsize(layout.getText(), layout.getPaint(), trimmedWidth, TextUtils.TruncateAt.END));
                }
            }
        });
    }

    void init() {
        ContactItem sender = contactResolver.lookupDisplayInfo(message.getSenderContact().getKey(), message.getSenderContact().getName());
        senderView.setText(sender.getName());
        Profile profile = profileManager.getProfile();
        // The sender shows in secondaryColor when the message comes from another user; own
        // messages, and every message when no profile is loaded, use quaternaryColor.
        senderView.setTextColor(profile != null && !profile.isSameUser(message) ? secondaryColor : quaternaryColor);
        String time = TimeFormats.formatterFor(getContext()).format(message.getTimestamp());
        timeView.setText(time);

        Context context = getContext();
        int contentSize = getResources().getDimensionPixelSize(R.dimen.context_content_size);
        // Example: a 300 px content size gives a 100x100 minimum and default size and a 300x300
        // maximum.
        int minSize = contentSize / 3;
        RoundedMediaView mediaView = RoundedMediaView_.build(context,
                new SnipMeasureStrategy.Builder().minSize(minSize, minSize).maxSize(contentSize, contentSize).defaultSize(minSize, minSize).build());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, imageMargin, 0);
        mediaView.setLayoutParams(params);
        // Index 0 puts the preview ahead of the views already in the container.
        contentContainer.addView(mediaView, 0);
        // The binder's views are assigned before bind, so bind fills these views.
        presenter.mediaView = mediaView;
        presenter.textView = contentTextView;
        presenter.bind(message);

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForwardClick();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClick();
            }
        });
        // The delete button is hidden for every message type.
        ViewUtils.setVisible(deleteButton, false);
        if (message instanceof TextMessage) {
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCopyClick();
                }
            });
            // For text messages copy stays visible and takes the bottom-item background.
            copyButton.setBackgroundResource(R.drawable.item_clickable_dialog_bottom);
        } else if (message.isTelechat()) {
            ViewUtils.setVisible(copyButton, false);
            ViewUtils.setVisible(forwardButton, false);
        } else {
            ViewUtils.setVisible(copyButton, false);
            forwardButton.setBackgroundResource(R.drawable.bottom_bar_with_divider_clickable_bottom_bg);
        }
        if (message.isTelechat()) {
            TelechatStateView stateView = TelechatStateView_.createTelechatStateView(getContext());
            stateView.bindMessage(message);
            contentContainer.addView(stateView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    // Deleting is not offered from this dialog; the delete button stays hidden.
    private static void onDeleteClick() {
    }

    private void onForwardClick() {
        messageActions.forward(message);
    }

    private void onCopyClick() {
        // Copies the media text under an empty clip label, confirms with a toast and closes the
        // dialog.
        ViewUtils.copyToClipboard(getContext(), "", message.media.text);
        ViewUtils.showToast(getContext(), R.string.copied_to_clipboard);
        dismiss();
    }

    @Override
    public final void onDetach() {
        // Unbinds the same callback the binder registered and clears its message before the base
        // detach runs.
        presenter.imageLoader.unbind(presenter.imageLoadCallback);
        presenter.message = null;
        super.onDetach();
    }
}
