/*
 * Base for the holders that draw one chat message onto a MessagePageView. bindView must run first:
 * it finds the page's sender, time, avatar and info views and creates the date formatter. bind
 * then fills the shared header with the sender name, relative time, avatars and info click, and
 * passes the message to the subclass through bindMessage. The repository, formatter, avatar loader
 * and clock fields are set from outside before any bind. Each subclass supplies unbind and the
 * MediaPresenter that setOnPlaybackFinishListener writes to.
 */
package ru.pelraro.woof.chat.page;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import life.o.R;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.MemberRole;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.chatjoin.ChatStore;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.lifecycle.Edge;
import ru.pelraro.woof.lifecycle.OpenAndSwipeToCloseScreenContainer;
import ru.pelraro.woof.media.MediaPresenter;
import ru.pelraro.woof.media.PlaybackFinishListener;
import ru.pelraro.woof.profile.GroupChatProfileScreen_;
import ru.pelraro.woof.util.AvatarColors;
import ru.pelraro.woof.util.DateLabelFormatter;

public abstract class MessageHolder<T extends ChatMessage> {
    ChatStore chatRepository;
    ChatSessionController contactRepository;
    NameFormatter avatarSource;
    AvatarLoader avatarLoader;
    /**
     * Gives the current time for the relative label; it is compared with the message timestamp in
     * milliseconds.
     */
    ProtoClient clock;

    /**
     * The last message given to bind; rebind and the info click listener read it.
     */
    public T message;

    /**
     * Set in bindView; subclasses read its size, and setBubbleColor paints it.
     */
    MessagePageView pageView;

    private TextView senderView;
    private ImageView senderAvatarView;
    private TextView timeView;
    private DateLabelFormatter timeFormatter;

    private AvatarTarget senderAvatarHolder;
    private AvatarTarget chatAvatarHolder;
    private View infoView;

    /**
     * Must run once per page before bind, because bind dereferences every view found here.
     */
    public void bindView(MessagePageView pageView) {
        this.pageView = pageView;
        timeFormatter = new DateLabelFormatter(this.pageView.getContext());
        senderView = (TextView) pageView.findViewById(R.id.sender);
        timeView = (TextView) pageView.findViewById(R.id.time);
        senderAvatarView = (ImageView) pageView.findViewById(R.id.sender_avatar);
        senderAvatarHolder = new AvatarTarget(senderAvatarView);
        final ImageView chatAvatarView = (ImageView) pageView.findViewById(R.id.chat_avatar);
        chatAvatarHolder = new AvatarTarget(chatAvatarView);
        infoView = pageView.findViewById(R.id.message_info);
    }

    public final void bind(T chatMessage) {
        // The message is stored before anything else so the click listener and rebind act on this
        // message.
        message = chatMessage;

        senderView.setText(chatMessage.getSenderContact().getName());

        // Relative time label: seconds, minutes, hours, "yesterday" or a full date
        long now = clock.getTimestamp();
        long time = chatMessage.getTimestamp();
        // For example, 125000 ms is less than an hour, so the label is 125000 / 60000 = 2 followed
        // by the minutes suffix.
        long elapsed = now - time;
        String timeText;
        // A timestamp later than now is reported and shown as one second ago instead of a negative
        // count.
        if (elapsed < 0L) {
            ErrorReporter.report(new IllegalArgumentException("now must be later than date " + time + " "
                    + now));
            timeText = "1" + timeFormatter.getSecondAgoShort();
        } else if (elapsed < 60000L) {
            // Under one minute the label counts whole seconds, so 59999 ms gives 59.
            timeText = String.valueOf(elapsed / 1000L) + timeFormatter.getSecondAgoShort();
        } else if (elapsed < 3600000L) {
            StringBuilder builder = new StringBuilder().append(String.valueOf(elapsed / 60000L));
            // The suffix is loaded from resources the first time and cached on the formatter for
            // later binds.
            if (timeFormatter.minutesSuffix == null) {
                timeFormatter.minutesSuffix = timeFormatter.appContext.getString(R.string.minute_ago_short);
            }
            timeText = builder.append(timeFormatter.minutesSuffix).toString();
        } else if (elapsed < 86400000L) {
            StringBuilder builder = new StringBuilder().append(String.valueOf(elapsed / 3600000L));
            if (timeFormatter.hoursSuffix == null) {
                timeFormatter.hoursSuffix = timeFormatter.appContext.getString(R.string.hour_ago_short);
            }
            timeText = builder.append(timeFormatter.hoursSuffix).toString();
        } else {
            // The calendar is left holding the message time, which the date format below reads.
            timeFormatter.calendar.setTimeInMillis(now);
            int today = timeFormatter.calendar.get(Calendar.DAY_OF_YEAR);
            timeFormatter.calendar.setTimeInMillis(time);
            // Only a day-of-year difference of exactly one gives the yesterday label; any other
            // gap shows the full date.
            if (today - timeFormatter.calendar.get(Calendar.DAY_OF_YEAR) == 1) {
                if (timeFormatter.yesterdayLabel == null) {
                    timeFormatter.yesterdayLabel = timeFormatter.appContext.getString(R.string.yesterday);
                }
                timeText = timeFormatter.yesterdayLabel;
            } else {
                timeText = timeFormatter.dateFormat.format(timeFormatter.calendar.getTime());
            }
        }
        timeView.setText(timeText);

        // The chat avatar comes from the chat contact, not the sender.
        ContactItem contactItem = avatarSource.lookupDisplayInfo(chatMessage.getContact().getKey(), chatMessage.getContact().getName());

        avatarLoader.addCallback(contactItem, chatAvatarHolder);

        String chatSn = chatMessage.getContact().getKey();
        // Either the contact's readonly flag or a readonly role in the chat makes this true; a
        // missing contact or chat adds nothing.
        boolean readonly = false;

        Contact contact = contactRepository.getContact(chatSn);
        if (contact != null) {
            readonly |= contact.readonly;
        }

        Chat chat = chatRepository.getChatBySn(chatSn);
        if (chat != null) {
            readonly |= chat.getRole() == MemberRole.readonly;
        }

        // The sender avatar shows only for chat keys ending in "@chat.agent" that are not
        // read-only. Otherwise it is set to GONE, so a reused page hides any earlier sender
        // avatar.
        if (chatMessage.getContact().getKey().endsWith("@chat.agent") && !readonly) {
            senderAvatarView.setVisibility(View.VISIBLE);
            ContactItem avatarItem = avatarSource.lookupDisplayInfo(
                chatMessage.getSenderContact().getKey(), chatMessage.getSenderContact().getName()
            );
            avatarLoader.addCallback(avatarItem, senderAvatarHolder);
        } else {
            senderAvatarView.setVisibility(View.GONE);
        }

        // The listener reads the message field at click time, so it acts on the latest bound
        // message and does nothing while that field is null. The page context must be an
        // ActivityHost.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message != null) {
                    ActivityHost activityHost = (ActivityHost) pageView.getContext();
                    // For "@chat.agent" keys it opens the sender's profile screen from the top
                    // edge; for other keys it passes the sender to removeContact.
                    if (message.getContact().getKey().endsWith("@chat.agent")) {
                        activityHost.addLifecycleContainer(OpenAndSwipeToCloseScreenContainer.open(
                            GroupChatProfileScreen_.build(pageView.getContext(), message.getSenderContact(), null, null),
                            Edge.TOP
                        ));
                    } else {
                        activityHost.removeContact(message.getSenderContact());
                    }
                }
            }
        });
        // The subclass part runs last, after the shared header is filled.
        bindMessage(chatMessage);
    }

    /**
     * Redraws the stored message and so refreshes the relative time; before the first bind it does
     * nothing.
     */
    final void rebind() {
        if (message != null) {
            bind(message);
        }
    }

    /**
     * getPresenter must return a non-null presenter, so the subclass's presenter has to be
     * injected first.
     */
    public void setOnPlaybackFinishListener(PlaybackFinishListener listener) {
        getPresenter().progressListener = listener;
    }

    abstract void bindMessage(T message);

    public void setContentScaleType(ImageScaleType type) {
    }

    final void setBubbleColor(int color) {
        pageView.setBackgroundColor(color);
    }

    /**
     * Uses the same chat-contact lookup as the chat avatar in bind, so the color follows the chat,
     * not the sender.
     */
    final int resolveColor(Resources resources, T message) {
        ContactItem contactItem = avatarSource.lookupDisplayInfo(message.getContact().getKey(),
            message.getContact().getName());
        return AvatarColors.colorForContact(contactItem, resources);
    }

    public abstract void unbind();

    public abstract MediaPresenter getPresenter();
}
