/*
 * Shows one snap with its reply controls. Binding checks whether the snap's owner is already a
 * contact: if so it shows chat and emoji actions, otherwise a follow button or, while adding, a
 * progress spinner. Between onStart and onStop a contact-add listener flips those controls when an
 * add for the bound owner succeeds or fails. Emoji picks collect in pendingText and are sent as
 * one message when the frame is released or detached. Opening the reply input or emoji picker
 * pauses playback, and a touch release closes it and resumes playback.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.controller.snap.SnapControllerBase;
import ru.pelraro.woof.controller.spam.AbuseReporter;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.emoji.EmojiAnimationView;
import ru.pelraro.woof.screen.snap.emoji.EmojiEditView;
import ru.pelraro.woof.screen.snap.emoji.EmojiPicker;
import ru.pelraro.woof.screen.snap.emoji.SnapEmojiPanel;
import ru.pelraro.woof.util.ResourceUtils;
import ru.pelraro.woof.util.ViewUtils;

import com.ixlefen.EmojiSpanHelper;

@SuppressLint("ViewConstructor")
public class SnapViewFrame extends BaseSnapFrame {
    /**
     * Supplies the contact lookup, chat history builder and chat manager used for the follow state
     * and for sending replies.
     */
    SnapControllerBase dataController;

    ContactsController contactController;
    /**
     * Queues the report chosen in the snap's menu.
     */
    AbuseReporter abuseReporter;
    /**
     * Assigned in onStart and unregistered in onStop, so the two calls must come in pairs.
     */
    private Subscription contactSubscription;

    View chatView;
    View followView;
    View followProgress;

    int colorAccent;
    int secondaryTextColor;

    ImageView sendButton;

    ViewGroup replyInput;
    EmojiEditView inputEdit;

    SnapEmojiPanel emojiPanel;
    /**
     * Emoji strings picked from the panel or picker are appended here, then sent together by
     * sendPendingText and reset to empty.
     */
    String pendingText = "";

    EmojiPicker emojiPicker;

    EmojiAnimationView animationView;

    /**
     * Set to true only inside the runnable posted by showReplyInput, after focus and the keyboard
     * are requested, and set to false by hideReplyInput.
     */
    private boolean replyOpen;

    /**
     * Used by the layout listener to subtract the navigation bar from the keyboard offset when the
     * device has one.
     */
    int navigationBarHeight = ResourceUtils.getDimenPixelSize(getContext(), "navigation_bar_height");
    boolean hasNavigationBar = ResourceUtils.hasNavigationBar(getContext());

    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * The constructor casts the context, so the frame can only be created from an ActivityHost
     * context.
     */
    final ru.pelraro.woof.ActivityHost activity;

    @Override
    public final void setBoundData(SnapItem data) {
        bindSnapData(data);
    }

    public SnapViewFrame(Context context) {
        super(context);
        this.activity = (ActivityHost) context;
    }

    @Override
    public final void onStart() {
        super.onStart();
        contactSubscription = contactController.addAddContactListener(new ContactsController.ContactAddListener() {
            @Override
            public final void onContactAdded(ContactAddInfo info) {
                SnapItem d = getBoundData();
                // Results for other screen names are ignored, so an add started from another snap
                // does not change this frame's controls.
                if (d != null && info.sn.equals(d.snap.ownerSn)) {
                    chatView.setVisibility(VISIBLE);
                    emojiPanel.setVisibility(VISIBLE);

                    followProgress.setVisibility(GONE);
                    followView.setVisibility(GONE);
                }
            }

            @Override
            public final void onContactAddFailed(ContactAddInfo info) {
                SnapItem d = getBoundData();
                // On failure the spinner goes away and the follow button returns, so the user can
                // try again.
                if (d != null && info.sn.equals(d.snap.ownerSn)) {
                    Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    followProgress.setVisibility(GONE);
                    followView.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public final void onStop() {
        super.onStop();
        contactSubscription.unregister();
    }

    @Override
    protected final void bindSnapData(SnapItem snapItem) {
        super.bindSnapData(snapItem);

        // Three states follow. An existing contact shows chat and the emoji panel. An add in
        // progress shows only the spinner. Otherwise only the follow button is shown.
        boolean added = dataController.dataController.getContact(snapItem.snap.ownerSn) != null;
        if (added) {
            chatView.setVisibility(VISIBLE);
            emojiPanel.setVisibility(VISIBLE);

            followView.setVisibility(GONE);
            followProgress.setVisibility(GONE);
        } else {
            chatView.setVisibility(GONE);
            emojiPanel.setVisibility(GONE);

            if (contactController.isAddingContact(snapItem.snap.ownerSn)) {
                followView.setVisibility(GONE);
                followProgress.setVisibility(VISIBLE);
            } else {
                followView.setVisibility(VISIBLE);
                followProgress.setVisibility(GONE);
            }
        }

        // Each new binding starts with the full emoji picker closed.
        emojiPicker.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the reply input or picker is open, every touch is consumed so the pager beneath
        // does not page. Otherwise false lets the touch go elsewhere.
        boolean handled = replyOpen || emojiPicker.getVisibility() == VISIBLE;
        if (handled) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The reply input is closed before the picker; one release closes only one of
                    // them and resumes playback.
                    if (replyOpen) {
                        hideReplyInput();
                        snapPage.resumePlayback();
                    } else if (emojiPicker.getVisibility() == VISIBLE) {
                        emojiPicker.setVisibility(GONE);
                        snapPage.resumePlayback();
                    }
                    break;
            }
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((ContainerHost) getContext()).getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending emoji are sent before the reply input is hidden. sendPendingText clears the
        // text, so release followed by detach sends it only once.
        sendPendingText();
        hideReplyInput();
        ((ContainerHost) getContext()).getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parentState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parentState);
        savedState.replyOpen = replyOpen;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having come from onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        replyOpen = savedState.replyOpen;
        // Reopening the input also posts the focus, keyboard and pause steps, so a restored frame
        // comes back with playback paused.
        if (replyOpen) {
            showReplyInput();
        }
    }

    @Override
    public final void release() {
        super.release();
        sendPendingText();
        hideReplyInput();
    }

    final void showReplyInput() {
        emojiPicker.setVisibility(GONE);
        replyInput.setVisibility(VISIBLE);
        // Posting defers focus and the keyboard until the input has become visible. replyOpen only
        // turns true then.
        replyInput.post(new Runnable() {
            @Override
            public final void run() {
                ViewUtils.requestFocusSafe(inputEdit);
                ViewUtils.showKeyboardDelayed(inputEdit);
                replyOpen = true;
                snapPage.pausePlayback();
            }
        });
    }

    private void sendPendingText() {
        SnapItem boundData = getBoundData();
        // Nothing is sent when no emoji were picked or no snap is bound. In that case pendingText
        // is also left as it is.
        if (!pendingText.isEmpty() && boundData != null) {
            EmojiSpanHelper.applySpans(getContext(),
                    new SpannableStringBuilder(pendingText), pendingText.length());
            sendMessage(pendingText, boundData);
            pendingText = "";
        }
    }

    final void hideReplyInput() {
        ViewUtils.hideSoftKeyboard(inputEdit);
        // INVISIBLE keeps the input's layout space, so the frame does not re-layout when the input
        // closes.
        replyInput.setVisibility(INVISIBLE);
        replyOpen = false;
    }

    final void sendMessage(String text, SnapItem snapItem) {
        if (snapItem != null) {
            Contact contact = dataController.dataController.getContact(snapItem.snap.ownerSn);
            // When the owner is not a contact, a contact item is made from the owner's screen name
            // and the snap's source URL.
            ContactItem contactItem = contact == null
                    ? ContactItem.fromScreenNameAndName(snapItem.snap.ownerSn, snapItem.snap.sourceUrl)
                    : ContactItem.fromContact(contact);
            ChatHistory.MessageBuilder builder = dataController.chatHistory.newBuilder();
            // Each message gets a fresh request id from ClientInfo before it is built from the
            // text and the snap.
            builder.requestId = ClientInfo.nextId();
            builder.contact = contactItem;
            ChatMessage message = builder.fromSnap(text, snapItem).build();
            dataController.chatManager.send(message);
        }
    }

    private static class SavedState extends BaseSavedState {
        boolean replyOpen;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The flag is stored as an int: 1 for open, 0 for closed, and any positive value reads
            // back as open.
            this.replyOpen = in.readInt() > 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.replyOpen ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public final SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public final SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
