/*
 * Two-button choice dialog whose message, button labels and click listener come from the Builder
 * passed in. The builder resolves string resources when its setters are called, using its own
 * context, and that context also becomes the view's context.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import life.o.R;

@SuppressLint("ViewConstructor")
public class SimpleChoiceDialog extends DialogContent {

    TextView positiveButton;

    TextView negativeButton;

    TextView messageView;
    Builder params;

    public SimpleChoiceDialog(Builder params) {
        super(params.context);
        this.params = params;
    }

    public static final class Builder {
        /**
         * Receives the dialog together with BUTTON_POSITIVE or BUTTON_NEGATIVE; it may stay null.
         */
        public DialogInterface.OnClickListener clickListener;
        Context context;
        public String text;
        String negativeLabel, positiveLabel;

        public Builder(Context ctx) {
            this.context = ctx;
        }

        public final Builder setMessage(int messageRes) {
            this.text = context.getResources().getString(messageRes);
            return this;
        }

        public final Builder setReportLabel() {
            this.positiveLabel = context.getResources().getString(R.string.report);
            return this;
        }

        public final Builder setCancelLabel() {
            this.negativeLabel = context.getResources().getString(R.string.cancel);
            return this;
        }
    }
}
