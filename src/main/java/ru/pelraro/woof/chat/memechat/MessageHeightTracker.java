/*
 * Sums the measured heights of message views in one chat, counting only messages newer than a
 * bound message. recordHeight stores a view's height when its message belongs to chatId and either
 * has server id 0 or is newer than the bound message; older messages only increment hiddenCount.
 * setBoundMessage drops all recorded heights when the bound message changes, and null also resets
 * hiddenCount. computeTotalHeight falls back to defaultHeight only when nothing was recorded,
 * nothing was hidden and no message is bound.
 */
package ru.pelraro.woof.chat.memechat;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.woof.chat.message.ChatMessage;

public class MessageHeightTracker
{
    String chatId;
    int defaultHeight;

    private final Map<ChatMessage, Integer> measuredHeights = new HashMap<ChatMessage, Integer>();
    private final Broadcaster<HeightListener> heightListeners = new ListenerList<HeightListener>(HeightListener.class);
    private ChatMessage boundMessage;
    private int hiddenCount;

    public void setBoundMessage(ChatMessage message)
    {
        // Passing null always goes through, even when nothing is bound, so hiddenCount is reset
        // each time.
        if((boundMessage != message) || (message == null)) {
            if(message == null) {
                hiddenCount = 0;
            }
            this.boundMessage = message;
            if(!measuredHeights.isEmpty()) {
                measuredHeights.clear();
                dispatchHeightChanged();
            }
        }
    }

    public void recordHeight(MessageView<?> messageView)
    {
        final ChatMessage message = messageView.getBoundMessage();
        if(message == null || !message.getContact().getKey().equals(chatId))
            return;
        if(boundMessage == null) {
            // Recording the same message again replaces its height, so the sum counts each message
            // once.
            measuredHeights.put(message, messageView.getMeasuredHeight());
            dispatchHeightChanged();
            return;
        }
        // Example: with a bound server id of 100, messages with id 0 or 101 have their heights
        // stored, while id 100 or 50 only increments hiddenCount.
        if((message.getServerId() == 0) || (message.getServerId() > boundMessage.getServerId())) {
            measuredHeights.put(message, messageView.getMeasuredHeight());
            dispatchHeightChanged();
            return;
        }
        ++hiddenCount;
    }

    private void dispatchHeightChanged()
    {
        heightListeners.getProxy();
        computeTotalHeight();
    }

    final int computeTotalHeight()
    {
        int result = 0;
        final Collection<Integer> messageHeights = measuredHeights.values();
        if(messageHeights.size() > 0) {
            for (Integer height : messageHeights) {
                result += height;
            }
        } else {
            // Example: an empty map with hiddenCount 0 and no bound message gives defaultHeight;
            // once one message is hidden or any message is bound, the total is 0.
            result = ((hiddenCount > 0) || (boundMessage != null)) ? 0 : defaultHeight;
        }
        return result;
    }

    public interface HeightListener
    {
    }
}
