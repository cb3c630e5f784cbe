/*
 * Shows another user's profile: its name, an optional nickname subtitle, a verified badge, the
 * avatar, a score, a rating and controls that depend on whether the user is followed.
 * bindContact() resolves the contact from chatState and fills the views. When the contact is not
 * stored locally, it asks for presence to get the score. setFollowState() switches between a
 * follow button and the camera and notification controls. The menu actions in ForeignProfileAction
 * act on the resolved contact, so bindContact() must run before any of them.
 */
package ru.pelraro.woof.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.response.GetPresenceResponse;
import ru.pelraro.jproto.wim.dto.response.events.PresenceEventBase;
import ru.pelraro.util.ErrorLogger;
import ru.pelraro.woof.ScreenRouter;
import ru.pelraro.woof.chat.data.ChatKey;
import ru.pelraro.woof.controller.contacts.ChannelController;
import ru.pelraro.woof.controller.contacts.ContactOperations;
import ru.pelraro.woof.controller.proto.ProtoCallbacks;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.ListenerStubs;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.buttons.DialogButton;
import ru.pelraro.woof.widget.dialog.Dialog;
import ru.pelraro.woof.widget.dialog.MenuChoiceItem;
import ru.pelraro.woof.widget.dialog.MenuChoiceItemCritical_;
import ru.pelraro.woof.widget.dialog.MenuChoiceItem_;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog_;

@SuppressLint("ViewConstructor")
public class ForeignProfileDialog extends BaseProfileDialog {

    /**
     * Each constant carries its menu text and an action. createMenuItem builds the critical style
     * only for constants whose isCritical returns true, which here is only DELETE.
     */
    enum ForeignProfileAction {
        HIDE_SNAP(R.string.foreign_profile_hide_snap) {
            @Override
            void performAction(ForeignProfileDialog dialog) {
            }
        },
        /**
         * This action blocks the resolved contact and then reports that it has finished; REPORT
         * and CLOSE follow the same pattern with their own calls.
         */
        BLOCK(R.string.foreign_profile_block) {
            @Override
            void performAction(ForeignProfileDialog dialog) {
                dialog.contactController.blockContact(dialog.contact);
                dialog.actionListener.onActionFinished();
            }
        },
        REPORT(R.string.foreign_profile_report) {
            @Override
            void performAction(ForeignProfileDialog dialog) {
                dialog.abuseReporter.reportProfile(dialog.contact);
                dialog.actionListener.onActionFinished();
            }
        },
        CLOSE(R.string.foreign_profile_close) {
            @Override
            void performAction(ForeignProfileDialog dialog) {
                dialog.recentsController.hideChat(dialog.contact.getScreenName());
                dialog.actionListener.onActionFinished();
            }
        },
        /**
         * This action asks for confirmation first. onActionFinished is called only after the
         * removal succeeds.
         */
        DELETE(R.string.delete) {
            @Override
            protected boolean isCritical() {
                return true;
            }

            @Override
            void performAction(final ForeignProfileDialog dialog) {
                final SimpleChoiceDialog.Builder builder = new SimpleChoiceDialog.Builder(dialog.getContext())
                        .message(R.string.contact_confirm_delete);
                builder.clickListener = new Dialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog chooser, int which) {
                        // The contact is removed only when which is -1. Any other button just
                        // falls through to the dismiss.
                        if (which == -1) {
                            dialog.contactController.removeContact(dialog.contact, ListenerStubs.wrap(ContactOperations.ContactActionCallback.class, new ContactOperations.ContactActionCallback() {
                                @Override
                                public void onSuccess() {
                                    dialog.actionListener.onActionFinished();
                                }

                                @Override
                                public void onError() {
                                    ViewUtils.showToast(dialog.getContext(), R.string.contact_remove_error);
                                }
                            }));
                        }
                        // The confirmation dialog is dismissed in every case, whether or not a
                        // removal started.
                        chooser.dismiss();
                    }
                };


                dialog.activity.showDialog(SimpleChoiceDialog_.build(builder));
            }
        };

        protected final int textRes;

        ForeignProfileAction(int textRes) {
            this.textRes = textRes;
        }

        protected boolean isCritical() {
            return false;
        }

        abstract void performAction(ForeignProfileDialog dialog);

        final MenuChoiceItem<ForeignProfileAction> createMenuItem(Context context) {
            return isCritical()
                    ? MenuChoiceItemCritical_.create(context, this, textRes)
                    : MenuChoiceItem_.create(context, this, textRes);
        }
    }

    /**
     * Used only by bindContact: one to request presence, the other to look up stored contacts.
     */
    ProtoCallbacks presenceController;
    ContactOperations contactStore;

    TextView nameView;
    TextView subtitleView;
    TextView scoreView;
    DialogButton followButton;
    View followContainer;
    ImageView notifyIcon;
    View cameraButton;
    ImageView avatarView;
    View verifiedBadge;
    ContactRating ratingWidget;

    /**
     * Set by bindContact. The enum actions and the follow button read it.
     */
    UiContact contact;

    /**
     * These are separate from the base class fields of the same names. This group is released in
     * onStop, and the base one in onDetach.
     */
    Subscription listenerGroup = new Subscription();
    ScreenRouter activity;
    /**
     * Holds the last value reported by ratingWidget's listener and starts at 0.
     */
    int rating = 0;

    public ForeignProfileDialog(Context context, ChatKey chatKey) {
        super(context, chatKey);
        activity = (ScreenRouter)context;
    }

    final void onProfileActionStarted() {
        actionListener.onActionStarted();
    }

    /**
     * Needs chatState, since the contact is resolved from it before any view is filled.
     */
    final void bindContact() {
        contact = contactResolver.getContact(chatState);
        nameView.setText(contact.getName());
        String main = contactResolver.getNickname(contact);

        final String withoutNote = contactResolver.formatName(contact.getScreenName(), contact.getName());

        // The subtitle is shown only when the nickname differs from the formatted name. For
        // example, if the nickname is "bob" and formatName gives "Bob", the subtitle shows "bob".
        // Nothing here hides it again.
        if (!TextUtils.equals(main, withoutNote)) {
            ViewUtils.setVisible(subtitleView, true);
            subtitleView.setText(main);
        }

        // The follow controls are shown when the screen name is in the local contact store.
        setFollowState(contactStore.hasContact(contact.getScreenName()));
        ratingWidget.ratingListener = new ContactRating.RatingListener() {
            @Override
            public void onRatingChanged(int rating) {
                ForeignProfileDialog.this.rating = rating;
            }
        };
        ratingWidget.load(contact.getScreenName());

        bindAvatar(avatarView);
        ViewUtils.setVisible(verifiedBadge, contact.isVerified());
        Contact info = contactStore.findContact(contact.getScreenName());
        // A stored contact supplies the score directly. Otherwise "???" stays until a presence
        // response arrives.
        if (info != null) {
            showScore(info.score);
        } else {
            scoreView.setText("???");
            final ProtoCallbacks.ProtoResponseCallback<GetPresenceResponse> cb = ListenerStubs.proxy(ProtoCallbacks.ProtoResponseCallback.class, presenceCallback);
            presenceController.requestPresence(contact.getScreenName(), cb);
        }
    }

    private final ProtoCallbacks.ProtoResponseCallback<GetPresenceResponse> presenceCallback = new ProtoCallbacks.ProtoResponseCallback<GetPresenceResponse>() {
        @Override
        public void onResponse(GetPresenceResponse response) {
            // Only the first user in the response is used. An empty list, like onFailure, leaves
            // the "???" placeholder in place.
            final PresenceEventBase ev = response.users.isEmpty() ? null : response.users.get(0);
            if (ev != null) {
                showScore(ev.score);
            }

        }

        @Override
        public void onFailure() {

        }
    };

    void showScore(int score) {
        // A score of -1 clears the text. Any other value, including 0, is shown as a number.
        if (score == -1) {
            scoreView.setText("");
        } else {
            scoreView.setText(String.valueOf(score));
        }
    }

    final void setFollowState(boolean isFollow) {
        // Following shows the container, camera and notification icon, and hides the follow
        // button; not following does the reverse.
        ViewUtils.setVisible(followContainer, isFollow);
        ViewUtils.setVisible(followButton, !isFollow);
        ViewUtils.setVisible(cameraButton, isFollow);
        ViewUtils.setVisible(notifyIcon, isFollow);

        followButton.setText(R.string.showcase_menu_follow);
        followButton.setDarkStyle(R.drawable.ic_add_small);

        // Listeners are set again on every call. A successful add calls this method with true,
        // which switches the view to the following layout.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContactAddInfo cInfo = ContactAddInfo.create(contact.getScreenName());

                final ChannelController.ContactAddCallback cb = ListenerStubs.wrap(ChannelController.ContactAddCallback.class, new ChannelController.ContactAddCallback() {
                    @Override
                    public void onContactAdded(ContactAddInfo mInfo) {
                        setFollowState(true);
                    }

                    @Override
                    public void onContactAddFailed(ContactAddInfo mInfo) {
                        ViewUtils.showToast(getContext(), R.string.unknown_sender_add_error);
                    }
                });
                // The add subscription goes into this class's group, so onStop's unregister also
                // covers it.
                listenerGroup.add(contactController.addContact(cInfo, cb));



            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        notifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the mute state and swaps the icon to match the new state.
                if(isMuted()) {
                    unmuteNotifications();
                    Drawable drawable = ContextCompat.getDrawable(getContext(),R.drawable.ic_notifications);
                    notifyIcon.setImageDrawable(drawable);
                } else {
                    muteNotifications();
                    Drawable drawable = ContextCompat.getDrawable(getContext(),R.drawable.ic_notifications_off);
                    notifyIcon.setImageDrawable(drawable);
                }
            }
        });

        // The initial icon reflects the current mute state, so it is correct each time
        // setFollowState runs.
        final int mutedRes = !isMuted() ? R.drawable.ic_notifications : R.drawable.ic_notifications_off;
        Drawable drawable = ContextCompat.getDrawable(getContext(),mutedRes);
        notifyIcon.setImageDrawable(drawable);
    }

    String getLinkToContact() {
        String uid = contactResolver.getNickname(contact);
        // A missing nickname is logged and replaced with "", so the share text is still formatted.
        if (TextUtils.isEmpty(uid)) {
            ErrorLogger.report(new IllegalStateException("Missing nickname"));
            uid = "";
        }

        return getResources().getString(R.string.profile_share_text, uid);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The listener registered here lives only between onStart and onStop.
        listenerGroup.add(contactController.addContactListener(new ChannelController.ContactListener() {
            @Override
            public void onContactUpdate(UiContact contact) {

            }

            @Override
            public void onContactError(UiContact contact) {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    public final void onStop() {
        super.onStop();
        listenerGroup.unregister();
    }

    @Override
    public final boolean isCancelable() {
        return true;
    }


}
