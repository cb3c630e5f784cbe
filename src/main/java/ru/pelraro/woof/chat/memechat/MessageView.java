package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.widget.RelativeLayout;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.chat.message.ChatMessage;

/**
 * Base view for all message types
 *
 * @param <CM> Message type
 */
public abstract class MessageView<CM extends ChatMessage> extends RelativeLayout implements ItemBinder {

    private CM boundMessage;

    @Override
    public void accept(Object item) {
        // After erasure this only checks for ChatMessage; a wrong subtype fails later where a CM
        // member is used.
        CM message = (CM) item;
        setBoundMessage(message);
    }

    /**
     * The binding every row shares; views that show more override it and call it first.
     */
    public void bindMessage(CM message) {
        setBoundMessage(message);
    }

    MessageHeightTracker measurer;

    public MessageView(Context context) {
        super(context);
    }

    /**
     * unbind runs only when a different non-null message replaces the current one. Rebinding the
     * same instance keeps its state.
     */
    public void setBoundMessage(CM boundMessage) {
        if (this.boundMessage != null && this.boundMessage != boundMessage) {
            unbind();
        }
        this.boundMessage = boundMessage;
    }

    protected CM getBoundMessage() {
        return boundMessage;
    }

    public void unbind() {
        boundMessage = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measurer must be assigned before the first measure pass; every pass reports this view's
        // height to it.
        measurer.recordHeight(this);
    }

}
