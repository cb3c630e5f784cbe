/*
 * Long-pressing the view this listener is attached to opens the chat screen's camera in prerecord
 * mode with a deferred long-tap statistic, and consumes the press.
 */
package ru.pelraro.woof.chat.memechat;

import android.view.View;

import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;

final class MemeChatCameraLongTapListener implements View.OnLongClickListener {
    final MemeChatScreen screen;

    MemeChatCameraLongTapListener(final MemeChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onLongClick(final View view) {
        screen.openCamera(true, St.defer(Statistics.Chat.class).cameraLongtap());
        return true;
    }
}
