package ru.pelraro.woof.chat.memechat;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.dao.MessageData;

/**
 * Job 30: the history of an opened chat is shown one row per message kind. GIF, round-video, snap,
 * link-preview and expired-snap messages get rows of their own and take their message; a kind
 * without one gets the fallback row.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRowsTest {

    @Test
    public void eachMessageKindGetsItsRowAndBindsIt() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        MemeChatAdapter messages = MainThreadMemeChatAdapter.create(context);
        MessageListController list = new MessageListController(context, messages,
                InjectedMessageHeightTracker.getInstance(context), null);
        RecyclerView recycler = new RecyclerView(context);
        ChatMessage first = message(1);
        list.bind(first.getContact(), recycler, null, null);
        MessageListController.MessageSource source = new MessageListController.MessageSource(messages);

        int[] types = {256, 4 | 0x40000000, 2 | Integer.MIN_VALUE, 4 | Integer.MIN_VALUE, 64, 512, 1024};
        Class<?>[] rows = {GifMessageView.class, PtsMessageView.class, SnapImageMessageView.class,
                SnapVideoMessageView.class, UrlSnipMessageView.class, SnapStubMessageView.class, UnknownMessageView.class};
        for (int i = 0; i < types.length; i++) {
            ChatMessage message = message(types[i]);
            View row = list.getAdapter().createViewHolder(recycler, source.getItemViewType(message)).itemView;
            assertSame(rows[i], row.getClass().getSuperclass());
            ((MessageView) row).accept(message);
            assertSame(message, ((MessageView) row).getBoundMessage());
        }
    }

    private static ChatMessage message(int type) {
        MessageData data = new MessageData();
        data.type = type;
        data.peerSn = "70001";
        data.body = "Nora";
        data.contactSn = "70001";
        data.senderName = "Nora";
        data.text = "hi";
        return new ChatHistory().toMessage(data);
    }
}
