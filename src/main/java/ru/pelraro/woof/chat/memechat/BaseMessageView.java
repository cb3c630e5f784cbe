/*
 * Base for chat message rows: binding a message sets the overlay flag, resolves the sender's
 * display info for the optional avatar, name and border views, and shows or hides the new-messages
 * panel. Subclasses assign the resolvers, colours and optional views before setupLayout runs.
 * setBoundMessage dereferences contactResolver, currentProfile, messageKindResolver and
 * newMessagesPanel without checks, so all of them must be set before the first bind. While
 * highlighted, dispatchDraw paints a translucent layer over the children, either across the whole
 * view or, for custom shapes, over the path that onMeasure builds.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.chat.ChatBase;
import ru.pelraro.woof.chat.MessageType;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.profile.ProfileContact;
import ru.pelraro.woof.util.AvatarColors;

public abstract class BaseMessageView<CM extends ChatMessage> extends MessageView {
    private final Paint highlightPaint = new Paint();
    /**
     * Outline of the overlay for custom-shape subclasses; it is rebuilt in every onMeasure and
     * read only in dispatchDraw.
     */
    private final Path highlightPath = new Path();

    NameFormatter contactResolver;
    ChatBase messageKindResolver;
    AvatarLoader avatarLoader;
    ProfileContact currentProfile;

    ImageView avatarView;
    View newMessagesPanel;
    TextView senderNameView;

    FrameLayout container;
    View borderView;

    protected final MessageViewListener actionListener;

    int otherColor;

    int ownColor;

    private AvatarTarget avatarTarget;
    /**
     * True only while an own message that isSent rejects is bound; setBoundMessage keeps it in
     * step and invalidates on each change.
     */
    private boolean highlighted;

    public BaseMessageView(Context context, MessageViewListener actionListener) {
        super(context);
        this.actionListener = actionListener;
        // ARGB value: white with alpha 0xB3 (179 of 255), so the layer is about 70% opaque over
        // the content below it.
        highlightPaint.setColor(0xB3FFFFFF);
        highlightPaint.setStyle(Paint.Style.FILL);
        // Field initialisers run before the constructor body, so longClickListener is already
        // assigned when it is passed here.
        setOnLongClickListener(longClickListener);
    }

    /**
     * Must run after avatarView is assigned, because the avatar target is created only when that
     * view exists; a null avatarView leaves avatarTarget null, and setBoundMessage then skips
     * avatar loading.
     */
    final void setupLayout() {
        if (avatarView != null) {
            avatarTarget = new AvatarTarget(avatarView);
        }
        setLayoutParams(new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * Clicks on the avatar or sender name pass the bound message to onMessageLongClicked; nothing
     * happens when no message is bound.
     */
    final void onSenderClick() {
        if (getBoundMessage() != null) {
            actionListener.onMessageLongClicked(getBoundMessage());
        }
    }

    /**
     * Subclasses return true to limit the highlight to the path built in onMeasure instead of the
     * full rectangle.
     */
    protected boolean hasCustomShape() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (hasCustomShape()) {
            // getX and getY come from the container's most recent layout, so on a measure before
            // any layout both are zero.
            int leftMargin = (int) container.getX();
            int topMargin = (int) container.getY();
            highlightPath.reset();
            // The path traces an L shape: a strip leftMargin wide down the whole left side plus a
            // strip topMargin high across the top. For a 400x200 view with the container at (50,
            // 30), it covers x 0 to 50 at every height and y 0 to 30 at every width, and it leaves
            // the area below and right of the container's corner uncovered.
            highlightPath.moveTo(0, 0);
            highlightPath.lineTo(0, getMeasuredHeight());
            highlightPath.lineTo(leftMargin, getMeasuredHeight());
            highlightPath.lineTo(leftMargin, topMargin);
            highlightPath.lineTo(getMeasuredWidth(), topMargin);
            highlightPath.lineTo(getMeasuredWidth(), 0);
            highlightPath.lineTo(0, 0);
            highlightPath.close();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the overlay sits on top of them.
        super.dispatchDraw(canvas);
        if (highlighted) {
            if (hasCustomShape()) {
                canvas.drawPath(highlightPath, highlightPaint);
            } else {
                canvas.drawRect(0, 0, getWidth(), getHeight(), highlightPaint);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object object) {
        // The cast to CM is erased to ChatMessage, so only an object that is not a ChatMessage
        // fails here.
        setBoundMessage((CM) object);
    }

    protected final OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final CM message = (CM) getBoundMessage();
            if (message != null) {
                actionListener.onMessageAction(message);
            }
            // Returning true consumes the long press even when no message is bound.
            return true;
        }
    };

    @Override
    public void setBoundMessage(ChatMessage message) {
        super.setBoundMessage((CM) message);

        // Own messages not yet sent get the overlay; all other messages clear it. It
        // redraws only when the flag actually flips.
        if(isOwnMessage((CM) message)) {
            final boolean newHighlight = !isSent((CM)message);
            if (newHighlight != highlighted) {
                highlighted = newHighlight;
                invalidate();
            }
        } else if (highlighted) {
            highlighted = false;
            invalidate();
        }

        // Display info is looked up only when there is an avatar target or a name view to fill;
        // the border colour is also set only inside this branch.
        if (avatarTarget != null || senderNameView != null) {
            ContactItem contactItem = contactResolver.lookupDisplayInfo(message.getSenderContact().getKey(), message.getSenderContact().getName());
            if (avatarView != null) {
                // The avatar is shown only in chats whose contact key ends with the agent-chat
                // suffix and only when an avatar target exists; otherwise the avatar view is
                // hidden.
                final boolean isAgentChat = message.getContact().getKey().endsWith("@chat.agent");
                if (avatarTarget != null && isAgentChat) {
                    avatarLoader.addCallback(contactItem, avatarTarget);
                    avatarView.setVisibility(VISIBLE);
                } else {
                    avatarView.setVisibility(GONE);
                }
            }

            int color = resolveTextColor((CM) message);
            if (senderNameView != null) {
                senderNameView.setText(contactItem.getName());
                senderNameView.setTextColor(color);
            }
            if (borderView != null) {
                borderView.setBackgroundColor(color);
            }
        }
        // The panel follows the message's flagged field on every bind, so state from a previous
        // message never lingers.
        newMessagesPanel.setVisibility(message.flagged ? VISIBLE : GONE);
    }

    /**
     * In agent chats the colour comes from the sender's contact through AvatarColors; in other
     * chats own messages use ownColor and all others use otherColor.
     */
    protected final int resolveTextColor(CM message) {
        if (message.getContact().getKey().endsWith("@chat.agent")) {
            ContactItem contactItem = contactResolver.lookupDisplayInfo(message.getSenderContact().getKey(), message.getSenderContact().getName());
            return AvatarColors.colorForContact(contactItem, getResources());
        }
        return isOwnMessage(message) ? ownColor : otherColor;
    }

    protected final boolean isSent(ChatMessage message) {
        // True only when the resolver reports TYPE_FOURTH; every other kind counts as not sent.
        return messageKindResolver.getMessageKind(message) == MessageType.TYPE_FOURTH;
    }

    protected final boolean isOwnMessage(ChatMessage message) {
        // A message is own when its sender's key equals the current profile's key; the profile key
        // must be non-null here.
        return currentProfile.getKey().equals(message.getSenderContact().getKey());
    }
}
