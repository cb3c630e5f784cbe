/*
 * A timer task that advances a video row's playback arc in steps of 30 and schedules the next copy
 * of itself on the row's shared timer. Each run adds 30 to elapsedSeconds and compares it with the
 * video duration. It then either updates the arc, schedules a shorter final tick, or hides the arc
 * and ends the chain. For a duration of 100 starting at 30, runs reach 60 and 90 (both drawn),
 * then 120, which schedules a tick 10 later. The run after that reaches 150, which hides the arc.
 */
package ru.pelraro.woof.chat.memechat;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.woof.screen.pts.PtsArcDrawable;

final class PtsProgressTickTask extends TimerTask {

    final PtsMessageView messageView;

    PtsProgressTickTask(PtsMessageView view) {
        super();
        messageView = view;
    }

    @Override
    public void run() {
        messageView.elapsedSeconds = (messageView.elapsedSeconds + 30);
        if (messageView.elapsedSeconds < messageView.videoView.getDuration()) {
            messageView.progressModel.setElapsed(messageView.elapsedSeconds);
            messageView.timelineView.postInvalidateOnAnimation();
            // A TimerTask cannot be scheduled twice, so each step needs a fresh task. The null
            // check stops the chain when resetPlayback has cleared the timer.
            messageView.timerTask = new PtsProgressTickTask(messageView);
            if (messageView.timer != null) {
                messageView.timer.schedule(messageView.timerTask, 30);
            }
        } else {
            // An overshoot under 30 schedules one more tick with the remaining gap: an overshoot
            // of 20 gives a delay of 10.
            if (messageView.elapsedSeconds - messageView.videoView.getDuration() < 30) {
                messageView.timerTask = new PtsProgressTickTask(messageView);
                if (messageView.timer != null) {
                    messageView.timer.schedule(messageView.timerTask, 30 - (messageView.elapsedSeconds - messageView.videoView.getDuration()));
                }
            } else {
                messageView.progressModel.setMode(PtsArcDrawable.ArcMode.MODE_HIDDEN);
                messageView.timelineView.postInvalidateOnAnimation();
                Timer timer = messageView.timer;
                if (timer != null) {
                    timer.cancel();
                }
                // Clearing the shared timer lets the next click start a fresh chain.
                messageView.timer = null;
            }
        }
    }
}
