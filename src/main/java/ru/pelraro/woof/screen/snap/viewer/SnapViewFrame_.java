/*
 * Completes the snap frame. The constructor, with this frame's notifier swapped in, loads the two
 * text colors and looks up the snap, contacts and abuse-report controllers. create() then inflates
 * the frame layout and runs onViewChanged, which finds the child views and attaches every click,
 * emoji, back-key and text listener. Each listener acts through the parent's shared state: the
 * bound snap, pendingText, the reply input and snap playback. onViewChanged also builds the global
 * layout listener, which the parent registers on attach and removes on detach. Because create
 * inflates first, the listener already exists by the time the frame is attached.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.controller.spam.AbuseReporterFactory;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.snap.SnapController;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.emoji.EmojiAnimationView;
import ru.pelraro.woof.screen.snap.emoji.EmojiEditView;
import ru.pelraro.woof.screen.snap.emoji.EmojiPicker;
import ru.pelraro.woof.screen.snap.emoji.EmojiView;
import ru.pelraro.woof.screen.snap.emoji.SnapEmojiPanel;
import ru.pelraro.woof.util.TextWatcherAdapter;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog_;

@SuppressLint("ViewConstructor")
public final class SnapViewFrame_ extends SnapViewFrame implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private boolean inflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    private SnapViewFrame_(Context context) {
        super(context);
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // The accent color marks the send button when there is text, and the secondary color when
        // there is none.
        colorAccent = resources_.getColor(R.color.group_controls_accent_color);
        secondaryTextColor = resources_.getColor(R.color.secondary_text);
        dataController = SnapController.getInstance(getContext());
        contactController = ContactsControllerImpl.getInstance(getContext());
        abuseReporter = AbuseReporterFactory.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SnapViewFrame create(Context context) {
        SnapViewFrame_ i = new SnapViewFrame_(context);
        i.onFinishInflate();
        return i;
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.snap_view_frame, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        snapPage = (SnapPageView) hasViews.internalFindViewById(R.id.snap_page);
        inputEdit = (EmojiEditView) hasViews.internalFindViewById(R.id.input);
        animationView = (EmojiAnimationView) hasViews.internalFindViewById(R.id.animation_view);
        followProgress = hasViews.internalFindViewById(R.id.follow_progress);
        followView = hasViews.internalFindViewById(R.id.follow);
        sendButton = (ImageView) hasViews.internalFindViewById(R.id.send);
        replyInput = (ViewGroup) hasViews.internalFindViewById(R.id.reply_input);
        chatView = hasViews.internalFindViewById(R.id.chat);
        emojiPanel = (SnapEmojiPanel) hasViews.internalFindViewById(R.id.snap_emoji_panel);
        emojiPicker = (EmojiPicker) hasViews.internalFindViewById(R.id.emoji_picker);
        {
            View v = hasViews.internalFindViewById(R.id.forward);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        forwardSnap();
                    }
                });
            }
        }
        // A click starts the add and switches to the spinner right away; the contact listener
        // registered in onStart later swaps in chat or restores the button.
        if (followView != null) {
            followView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SnapItem boundData = getBoundData();
                    ContactAddInfo.Builder builder = new ContactAddInfo.Builder();
                    builder.sn = boundData.snap.ownerSn;
                    ContactAddInfo info = builder.build();
                    contactController.addContact(info);
                    followView.setVisibility(GONE);
                    followProgress.setVisibility(VISIBLE);
                }
            });
        }
        {
            View v = hasViews.internalFindViewById(R.id.more);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The reply input is closed before the report dialog opens so that the
                        // keyboard does not cover it.
                        hideReplyInput();
                        final SimpleChoiceDialog.Builder dialogBuilder = new SimpleChoiceDialog.Builder(getContext());
                        dialogBuilder.text = snapPage.getCurrentNickName();
                        SimpleChoiceDialog.Builder builder = dialogBuilder.setReportLabel().setCancelLabel();
                        builder.clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Only the positive button files a report, and only when a snap is
                                // bound; the toast is shown either way after dismissal. Any other
                                // button just dismisses.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    dialog.dismiss();
                                    if (getBoundData() != null) {
                                        abuseReporter.reportSnap(getBoundData());
                                    }
                                    ViewUtils.showToast(getContext(), R.string.abuse_report_sent);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        };
                        activity.createDialog(SimpleChoiceDialog_.newSimpleChoiceDialog(builder));
                    }
                });
            }
        }
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The text is trimmed before sending. The text watcher disables this button
                    // whenever the trimmed text is empty.
                    sendMessage(inputEdit.getText().toString().trim(), getBoundData());
                    inputEdit.setText("");
                    hideReplyInput();
                    snapPage.resumePlayback();
                }
            });
        }
        if (chatView != null) {
            chatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    showReplyInput();
                }
            });
        }
        // Panel picks start the emoji animation and queue the emoji in pendingText without
        // sending; the text goes out when the frame is released or detached.
        emojiPanel.setListener(new SnapEmojiPanel.EmojiPanelListener() {
            @Override
            public final void onEmojiSelected(EmojiView view) {
                animationView.prepareAnimation(view);
                pendingText += view.getEmojiString();
            }

            @Override
            public final void onShowMoreClicked() {
                emojiPicker.setVisibility(VISIBLE);
                snapPage.pausePlayback();
            }
        });
        emojiPicker.setEmojiListener(new EmojiPicker.EmojiListener() {
            @Override
            public final void onEmojiClicked(EmojiView view) {
                // A pick from the full picker queues the emoji the same way, closes the picker and
                // resumes playback.
                animationView.prepareAnimation(view);
                pendingText += view.getEmojiString();
                emojiPicker.setVisibility(GONE);
                snapPage.resumePlayback();
            }
        });
        // The back key closes the reply input and resumes playback, as a tap outside it does.
        inputEdit.setOnBackPressedListener(new EmojiEditView.OnBackPressedListener() {
            @Override
            public final void onBackPressed() {
                hideReplyInput();
                snapPage.resumePlayback();
            }
        });
        inputEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public final void afterTextChanged(Editable s) {
                int color;
                String str = inputEdit != null ? inputEdit.getText().toString() : "";
                // For example, text of only spaces trims to empty, which disables the button and
                // tints it with the secondary color.
                if (TextUtils.isEmpty(str.trim())) {
                    sendButton.setEnabled(false);
                    color = secondaryTextColor;
                } else {
                    sendButton.setEnabled(true);
                    color = colorAccent;
                }
                sendButton.setColorFilter(color);
            }
        });
        // Both stay hidden until bindSnapData decides whether the owner is already a contact.
        chatView.setVisibility(GONE);
        emojiPanel.setVisibility(GONE);
        final View decorView = ((ContainerHost) getContext()).getWindow().getDecorView();
        // keeps the reply input above the soft keyboard when it opens or closes
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int previousHeight;

            @Override
            public final void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int height = visibleFrame.height();
                // The first layout only records the height; later changes of 150 px or less are
                // ignored as not a keyboard change.
                if (previousHeight != 0) {
                    if (previousHeight > height + 150) {
                        // For example, if the decor is 1920 px tall, the visible height drops from
                        // 1800 to 1000 and the visible bottom is 1000, then i is 920. With a 96 px
                        // navigation bar, r is -824, so the input moves up 824 px above the
                        // keyboard.
                        int i = decorView.getHeight() - visibleFrame.bottom;
                        float r = -(i - (hasNavigationBar ? navigationBarHeight : 0));
                        replyInput.setTranslationY(r);
                    } else if (previousHeight + 150 < height) {
                        replyInput.setTranslationY(0);
                    }
                }
                previousHeight = height;
            }
        };
    }
}
