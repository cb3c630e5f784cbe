/*
 * One pager page that shows a single chat item. A subclass fills the view fields and
 * `holdersByType`. `setBoundData` picks the holder for the message's `MessageType`, binds it and
 * stores it as `currentHolder`. `pausePlayback`, `startPlayback` and `setActive` then act on that
 * holder's presenter. `clearBoundData` unbinds the holder of the outgoing item. Placeholder items
 * show the progress bar, hide the message info and leave holders untouched. `more` asks the
 * hosting activity to show a report dialog for the sender.
 */
package ru.pelraro.woof.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import life.o.R;

import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MessageType;
import ru.pelraro.woof.chat.page.GifPage;
import ru.pelraro.woof.chat.page.ImageHolder;
import ru.pelraro.woof.chat.page.ImagePage;
import ru.pelraro.woof.chat.page.ImageScaleType;
import ru.pelraro.woof.chat.page.LinkPage;
import ru.pelraro.woof.chat.page.MessageHolder;
import ru.pelraro.woof.chat.page.TextPage;
import ru.pelraro.woof.chat.page.VideoPage;
import ru.pelraro.woof.media.PlaybackFinishListener;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.StrokeProgressView;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog_;

public class MessagePageView extends PageView {

    /**
     * An extra view passed to `setMessageExtraView` may implement this to be told of each message
     * bound to the page.
     */
    public static interface MessageExtraListener {
        void onMessageBound(final ChatMessage message);
    }

    private int defaultBackgroundColor = Color.BLACK;
    /**
     * The holder chosen by the latest non-placeholder bind. It is null when that message type has
     * no entry, and `clearBoundData` leaves it set.
     */
    private MessageHolder<?> currentHolder;

    StrokeProgressView strokeProgressView;

    ProgressBar progressBar;

    ImageView imageView;

    ImagePage imageHolder;

    ImageHolder gifHolder;

    LinkPage urlSnipHolder;

    GifPage stickerHolder;

    TextPage textHolder;

    VideoPage videoHolder;

    ViewGroup channelButtonContainer;

    View messageInfoView;

    private MessageExtraListener extraListener;

    /**
     * Several types can map to one holder instance, so loops over `entrySet` reach a shared holder
     * once per mapped type.
     */
    final Map<MessageType, MessageHolder<?>> holdersByType = new HashMap<>();

    /**
     * The constructor casts its context, so it throws `ClassCastException` for a context that does
     * not implement `ActivityHost`.
     */
    final ActivityHost host2;

    public MessagePageView(Context context) {
        super(context);
        host2 = (ActivityHost) context;
    }

    public void setOnPlaybackFinishListener(PlaybackFinishListener listener) {
        // A holder mapped from several types receives the same listener once per mapping.
        for (Map.Entry<MessageType, MessageHolder<?>> entry : holdersByType.entrySet())
            entry.getValue().setOnPlaybackFinishListener(listener);
    }

    final public void pausePlayback() {
        if (currentHolder != null) {
            currentHolder.getPresenter().pause();
        }
    }

    public final void startPlayback() {
        if (currentHolder != null)
            currentHolder.getPresenter().start();
    }

    public void setContentScaleType(ImageScaleType type) {
        for (Map.Entry<MessageType, MessageHolder<?>> entry : holdersByType.entrySet())
            entry.getValue().setContentScaleType(type);
    }

    @Override
    public final void clearBoundData(Object data) {
        // Every bound item is a `ChatPageItem`; only non-placeholder items are cast to
        // `ChatMessage` below.
        final ChatPageItem pageItem = (ChatPageItem) data;
        super.clearBoundData(data);
        if (!pageItem.isPlaceholder()) {
            final ChatMessage message = ((ChatMessage) pageItem);
            // Types without a holder are skipped, so clearing such an item only runs the
            // superclass cleanup.
            final MessageHolder<?> holder = holdersByType.get(message.getType());
            if (holder != null) {
                holder.unbind();
                holder.message = null;
            }
        }
    }

    @Override
    public final void setBoundData(Object data) {
        final ChatPageItem pageItem = (ChatPageItem) data;
        super.setBoundData(data);
        // The background is reset on every bind, so a color set through
        // `setDefaultBackgroundColor` shows from the next bind on.
        setBackgroundColor(defaultBackgroundColor);
        if (pageItem.isPlaceholder()) {
            progressBar.setVisibility(View.VISIBLE);
            messageInfoView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            messageInfoView.setVisibility(View.VISIBLE);
            final ChatMessage message = ((ChatMessage) pageItem);
            // The raw `MessageHolder` type lets `bind` accept a `ChatMessage` whatever the
            // holder's type parameter is.
            final MessageHolder holder = holdersByType.get(message.getType());
            if (holder != null)
                holder.bind(message);
            if (extraListener != null)
                extraListener.onMessageBound(message);
            // Assigned even when null, which turns the playback methods into no-ops for a type
            // with no holder.
            currentHolder = holder;
        }
    }

    // Offers to report the sender of the bound message.
    void more() {
        // Stays as initialised when no data is bound, and this value becomes the dialog text.
        String userName = "";
        if (getBoundData() != null) {
            final ChatMessage message = (ChatMessage) getBoundData();
            userName = message.getSenderContact().getName();
        }
        final SimpleChoiceDialog.Builder builder = new SimpleChoiceDialog.Builder(getContext());
        builder.text = userName;
        final SimpleChoiceDialog.Builder labeledBuilder = builder.setReportLabel().setCancelLabel();
        labeledBuilder.clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Only the positive button shows the report toast; every click dismisses the
                // dialog.
                if (which == AlertDialog.BUTTON_POSITIVE)
                    ViewUtils.showToast(getContext(), R.string.abuse_report_sent);
                dialog.dismiss();
            }
        };
        host2.createDialog(SimpleChoiceDialog_.newSimpleChoiceDialog(labeledBuilder));
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
    }

    public View getContentView() {
        final ChatPageItem pageItem = (ChatPageItem) getBoundData();
        if (pageItem == null)
            return null;
        // Returns `imageView` for any real message whatever its type, and null when nothing or a
        // placeholder is bound.
        return pageItem.isPlaceholder() ? null : imageView;
    }

    void setActive(boolean isPrimary) {
        if (currentHolder != null) {
            final MessageHolder<?> holder = currentHolder;
            // The `active` flag is set before `start` or `stop`, so the presenter already holds
            // the new state when either call runs.
            holder.getPresenter().active = isPrimary;
            if (isPrimary)
                holder.getPresenter().start();
            else
                holder.getPresenter().stop();
        }
    }

    public void setMessageExtraView(View view) {
        // A view that does not implement the interface clears any earlier listener.
        if (view instanceof MessageExtraListener)
            extraListener = (MessageExtraListener) view;
        else
            extraListener = null;
        // The container is emptied first, so it holds at most one extra view; passing null only
        // removes the current one.
        channelButtonContainer.removeAllViews();
        if (view != null)
            channelButtonContainer.addView(view);
    }
}
