/*
 * Drives the screen for entering the SMS verification code. It measures how much of the request's
 * timeout is left, shows a ticking " (mm:ss)" countdown after the call-request text, and switches
 * to the call-request button when the countdown reaches zero. Entered codes go to the listener
 * given to setCallback. setCodeText fills the field from outside code and raises ignoreTextChanges
 * while doing so, which stops the text watcher from submitting the code. onHidden drops the
 * listener, cancels pending countdown ticks and dismisses any open call dialog.
 */
package ru.pelraro.woof.screen.registration;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.libverify.api.b_2;
import ru.pelraro.woof.controller.registration.VerificationManager;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.AlertDialog;

public class EnterCodeView extends RegistrationView {

    /**
     * Interval between countdown refreshes.
     */
    private static final long TICK_MILLIS = TimeUnit.SECONDS.toMillis(1);
    b_2.r validationData;
    EditText codeInput;
    TextView descriptionText;
    View progressView;
    Button ivrButton;
    AlertDialog ivrDialog;
    /**
     * Wall-clock time of the code request. The constructor subtracts timeSinceRequest from the
     * current time, so a view created 20 s after the request starts with 20 s already elapsed.
     */
    long startTimeMillis;
    TextView ivrText;
    String ivrRequestText;
    String phoneNumber;
    final Handler handler = new Handler();
    /**
     * Formats the remaining milliseconds as a duration. With the UTC zone set in the constructor,
     * 75000 ms renders as " (01:15)".
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat(" (mm:ss)", UrlEncoder.getLocale());
    EnterCodeListener listener;
    /**
     * Stays true only while setCodeText writes the field, so the text watcher does not submit text
     * that was set from code.
     */
    boolean ignoreTextChanges = false;

    /**
     * Each run reads the remaining time again. While time is left it rewrites the text and reposts
     * itself one tick later. At zero it shows the button, hides the text and clears every pending
     * message on the handler.
     */
    final Runnable countdownTask = new Runnable() {
        public void run() {
            final long time = getSmsWaitingTimeout();
            if (time > 0) {
                ivrText.setText(ivrRequestText + timeFormat.format(time));
                handler.postDelayed(countdownTask, TICK_MILLIS);
            } else {
                ivrButton.setVisibility(View.VISIBLE);
                ivrText.setVisibility(View.GONE);
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    public EnterCodeView(Context context, b_2.r data, long timeSinceRequest, String phone) {
        super(context, (byte) 0);
        this.startTimeMillis = System.currentTimeMillis() - timeSinceRequest;
        this.validationData = data;
        this.phoneNumber = phone;
        // The remaining milliseconds are formatted as a time since the epoch, so a local zone
        // offset would shift the minutes shown.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Remaining time is the timeout for the current validation data minus the time elapsed,
     * clamped at zero. With a 60000 ms timeout, 45000 ms elapsed gives 15000, and 70000 ms elapsed
     * gives 0.
     */
    long getSmsWaitingTimeout() {
        final long timeout = System.currentTimeMillis() - startTimeMillis;
        final long time = VerificationManager.getTimeoutMs(validationData) - timeout;
        return time >= 0 ? time : 0;
    }

    /**
     * Only later reads of the timeout use the new data; startTimeMillis stays unchanged.
     */
    public void setValidationData(b_2.r validationData) {
        this.validationData = validationData;
    }

    public void setCallback(EnterCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the current text to the listener if one is set. It then selects all the text, so the
     * next typing replaces the code, and hides the keyboard.
     */
    final void submitCode() {
        if (listener != null) {
            listener.onCodeEntered(codeInput.getText().toString());
        }
        codeInput.selectAll();
        ViewUtils.hideSoftKeyboard(codeInput);
    }

    @Override
    public final void setCodeText(String code) {
        // An unchanged value is skipped, so no text-change event is raised for it.
        if (!TextUtils.equals(codeInput.getText(), code)) {
            // TextWatcher callbacks run synchronously inside setText, so the watcher sees the flag
            // set for exactly this write.
            ignoreTextChanges = true;
            codeInput.setText(code);
            ignoreTextChanges = false;
        }
    }

    @Override
    public final void resetInput() {
        codeInput.requestFocus();
    }

    @Override
    public final void onHidden() {
        super.onHidden();
        listener = null;
        // Stops the countdown runnable from updating views after the screen is hidden.
        handler.removeCallbacksAndMessages(null);
        if (ivrDialog != null) {
            ivrDialog.dismiss();
        }
    }

    @Override
    public final boolean canGoBack() {
        return true;
    }

    @Override
    public final void setBackable(boolean backable) {
        // Visibility of the progress view is the backable state; isBackable reads it back.
        ViewUtils.setVisible(progressView, backable);
    }

    @Override
    public final boolean isBackable() {
        return progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * Receives the user's actions: a submitted code, a request for a call, and a request to change
     * the number.
     */
    public interface EnterCodeListener {
        void onCodeEntered(String code);

        void onIvrRequested();

        void onChangeNumberRequested();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Statistics.Registration stats = St.send(Statistics.Registration.class);
        stats.enterCode();
        getActivity().hideSystemUi();
    }
}
