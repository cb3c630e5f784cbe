/*
 * Handles a click on a video row. If the message is still in flight, the click cancels its upload.
 * Otherwise it records this message as the group's current playback, resets any row showing the
 * previous one, and restarts the video from zero. It then starts a timer chain of progress tick
 * tasks that advances the playback arc.
 */
package ru.pelraro.woof.chat.memechat;

import android.view.View;

import java.util.Timer;

import ru.pelraro.woof.chat.ChatStateHolder;
import ru.pelraro.woof.chat.message.ChatSession;
import ru.pelraro.woof.screen.pts.PtsArcDrawable;
import ru.pelraro.woof.widget.exo.ExoVideoView;

final class PtsPlaybackClickListener implements View.OnClickListener {

    final PtsMessageView messageView;

    PtsPlaybackClickListener(PtsMessageView view) {
        messageView = view;
    }

    @Override
    public void onClick(View v) {
        if (messageView.canPlay(messageView.getBoundMessage())) {
            messageView.playbackController.cancelUpload(messageView.getBoundMessage());
        } else {
            if (messageView.getBoundMessage() != null) {
                ChatStateHolder stateHolder = messageView.messageGroup;
                ChatSession boundMessage = (ChatSession) messageView.getBoundMessage();
                // reset the views of the message that was playing before
                if (stateHolder.state != null && stateHolder.state != boundMessage) {
                    ChatSession previousMessage = stateHolder.state;
                    for (PtsMessageView view : stateHolder.ptsMessages) {
                        view.resetPlayback(previousMessage);
                    }
                }
                stateHolder.state = boundMessage;
            }
            messageView.progressModel.duration = messageView.videoView.getDuration();
            messageView.videoView.seekTo(0);
            ExoVideoView videoView = messageView.videoView;
            // The player may not exist yet; in that case only the seek and start apply.
            if (videoView.player != null) {
                videoView.player.setPlayWhenReady(false);
            }
            messageView.videoView.start();
            // Cancels any earlier timer so only one tick chain updates this row.
            if (messageView.timer != null) {
                messageView.timer.cancel();
            }
            messageView.timer = new Timer();
            messageView.progressModel.setMode(PtsArcDrawable.ArcMode.MODE_VISIBLE);
            // The first delay is the duration capped at 30: a duration of 100 gives 30, and a
            // duration of 12 gives 12.
            messageView.elapsedSeconds = messageView.videoView.getDuration() > 30 ? 30 : messageView.videoView.getDuration();
            messageView.timerTask = new PtsProgressTickTask(messageView);
            // With a duration of 0, no tick is scheduled and the arc stays visible at its current
            // state.
            if (messageView.elapsedSeconds > 0) {
                messageView.timer.schedule(messageView.timerTask, messageView.elapsedSeconds);
            }
        }
    }
}
