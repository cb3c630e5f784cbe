/*
 * Dialog content with a message and one action button. Callers set the button's click handler and
 * label, which requires actionButton to be bound first by AlertDialog_ after inflation.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import life.o.R;

@SuppressLint("ViewConstructor")
public class AlertDialog extends DialogContent {
    public AlertDialog(Context context) {
        super(context);
    }

    Button actionButton;

    TextView messageText;

    /**
     * Resource id that is shown as the message once the views are bound.
     */
    int text = R.string.reg_sms_code_ivr_dialog_message;

    public void setButtonClick(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    public void setButtonText(int resId) {
        actionButton.setText(resId);
    }
}
