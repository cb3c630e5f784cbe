/*
 * Opens the device's SMS app with a recipient and the invite text already filled in. sendSms turns
 * a phone number into an sms: URI, and startSmsIntent adds the message body and launches it. When
 * no app can handle the intent, a toast asks the user to install an SMS app. context must be set
 * before use, as SmsLauncherFactory.create does.
 */
package ru.pelraro.woof.invite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import life.o.R;

import ru.pelraro.woof.util.ViewUtils;

public class SmsLauncher {

    /**
     * Used both to read strings and to start the activity; nothing here sets it.
     */
    Context context;

    /**
     * Open SMS dialog with predefined destination address.
     */
    public final void sendSms(String phone) {
        // TextUtils.isEmpty is true for null as well as "", so both are ignored without any
        // message.
        if (!TextUtils.isEmpty(phone)) {
            // fromParts encodes the number as the URI's scheme-specific part, so characters such
            // as '+' or spaces are escaped.
            Uri smsTo = Uri.fromParts("sms", phone, null);
            startSmsIntent(smsTo);
        }
    }

    /** Prepare SMS activity intent with predefined message and destination. */
    public final void startSmsIntent(Uri smsLink) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsLink);
        // "sms_body" is the extra that SMS apps read as the prefilled message text.
        intent.putExtra("sms_body", context.getString(R.string.sms_invite_text));
        // Checking for a handler first means startActivity is never called without one, which
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ViewUtils.showToast(context, R.string.install_sms_app);
        }
    }
}
