/*
 * Runs a fixed-length countdown that drives the progress view and reports completion, for content
 * with no playback clock of its own. startTimer creates an Android CountDownTimer that ticks every
 * 50 ms, writes progress as the elapsed fraction of getDuration(), and records the remaining time.
 * pause keeps that remainder so the next start resumes from it. stop, recycle and a finished run
 * reset it to 0 so the next start runs the full duration. Subclasses supply getDuration() and may
 * call restartTimer once their content is ready.
 */
package ru.pelraro.woof.media;

import android.os.CountDownTimer;

import ru.pelraro.woof.media2.MediaItem;

abstract class CountdownMediaPresenter extends MediaPresenter {

    /**
     * Zero means there is no paused position, so startTimer uses the full getDuration(); any other
     * value is the time left when the timer was last paused or ticked.
     */
    long remainingMillis;

    private CountDownTimer countDownTimer;

    protected abstract long getDuration();

    /**
     * Does nothing here; subclasses call it from their own bind.
     */
    public void bind(MediaItem<?> item) {

    }

    public void unbind() {
        recycle();
    }

    public void recycle() {
        remainingMillis = 0;
        stopTimer();
    }

    @Override
    public void start() {
        startTimer();
    }

    @Override
    public void stop() {
        // Clearing the remainder makes the next start run from the beginning; pause leaves it,
        // which is the only difference between the two.
        remainingMillis = 0;
        stopTimer();
    }

    @Override
    public void pause() {
        stopTimer();
    }

    @Override
    final void onContentFinished() {
        super.onContentFinished();
        // The timer has already finished, so this cancels and drops the field; the next start
        // builds a new timer.
        stopTimer();
    }

    final void restartTimer() {
        startTimer();
    }

    private void startTimer() {
        // Cancelling first keeps two timers from ticking at once when a start or restartTimer
        // arrives while a run is in progress.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // resume from the remaining time after a pause
        final long duration = remainingMillis == 0 ? getDuration() : remainingMillis;

        countDownTimer = new CountDownTimer(duration, 50) {
            @Override
            public final void onTick(long millisUntilFinished) {
                // Progress is measured against the full duration, not the resumed length, so the
                // bar continues where it stopped: with 3000 ms total and 1200 ms left it shows 1 -
                // 1200/3000 = 0.6.
                setContentProgress(1.0f - (float) millisUntilFinished / getDuration());
                remainingMillis = millisUntilFinished;
            }

            @Override
            public final void onFinish() {
                // Reset before finishing so the next start runs the full duration again.
                remainingMillis = 0;
                onContentFinished();
            }
        };

        countDownTimer.start();
    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
