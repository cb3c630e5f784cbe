/*
 * Sends this contact's typing state through protoTyping and keeps it alive with timed resends on a
 * main-looper handler. A TYPING success schedules LOOKING after 3000 ms. A LOOKING success repeats
 * it every 20000 ms. Any failure retries the same state after 5000 ms. scheduleResend cancels
 * everything first, so at most one resend is pending at a time.
 */
package ru.pelraro.woof.chat;

import android.os.Handler;
import android.os.Looper;

import ru.pelraro.jproto.wim.dto.request.SetTypingRequest;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.Logger;

public class TypingNotifier {

    /**
     * All resends go through this handler; cancelResend clears every pending callback on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public TypingState state = TypingState.NONE;

    ProtoClient protoTyping;
    public UiContact contact;
    public long lookingSince;

    public final void scheduleResend(final TypingState state, final int delay, final Runnable then) {
        // Keeps at most one resend pending: a new schedule replaces any earlier one.
        cancelResend();

        Logger.logMisc("TypingNotifier: scheduleResending:  timeout {}, targetState {}", delay, state);
        handler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                sendTyping(state, then);
            }
        }, delay);
    }


    public final void cancelResend() {
        Logger.logMisc("TypingNotifier: cancelResending");
        // A null token removes every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public final void sendTyping(final TypingState state, final Runnable then) {
        Logger.logMisc("TypingNotifier: doSendTyping:  state {}", state);
        SetTypingRequest.Typing stateValue = null;
        switch (state) {
            case LOOKING:
                stateValue = SetTypingRequest.Typing.looking;
                break;
            case TYPING:
                stateValue = SetTypingRequest.Typing.typing;
                break;
            case NONE:
                stateValue = SetTypingRequest.Typing.none;
                break;
        }

        final SetTypingRequest.Typing finalStateValue = stateValue;
        protoTyping.setTyping(contact.getKey(),
                finalStateValue,
                CallbackHolder.createAsync(ProtoClient.OperationCallback.class, new ProtoClient.OperationCallback() {
            @Override
            public final void onSuccess() {
                Logger.logMisc("TypingNotifier: onSuccess:  state {}", state);
                if (state == TypingState.LOOKING) {
                    // The keep-alive resend passes null as then, so a follow-up runs only after
                    // the first LOOKING success.
                    scheduleResend(state, 20000, null);
                } else if (state == TypingState.TYPING) {

                    sendLooking();
                }
                // then runs only on success. Retries pass null, so after a failure the follow-up
                // never runs.
                if( then != null) { then.run(); }
            }

            @Override
            public final void onFailure() {
                Logger.logMisc("TypingNotifier: onFail:  state {}", state);
                // Failures retry the same state every 5000 ms, with no limit on attempts.
                scheduleResend(state, 5000, null);
            }
        }));
    }

    public final void sendLooking() {
        scheduleResend(TypingState.LOOKING, 3000, new Runnable() {
            @Override
            public final void run() {
                // state becomes LOOKING only once the delayed LOOKING send has succeeded.
                state = TypingState.LOOKING;
                lookingSince = 0L;
            }
        });
    }


    public enum TypingState {
        LOOKING, TYPING, NONE
    }

}
