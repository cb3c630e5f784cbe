/*
 * Settings page that sets its title and version label, opens the ignore list, closes itself
 * through its host and prepares a support message. The constructor casts the context to
 * ContainerHost, so the context must be one. The view fields and profileController are left for
 * the SettingsScreen_ subclass to fill before init runs. contactClick builds the message text from
 * getBody, which reads the current profile.
 */
package ru.pelraro.woof.screen.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.profile.ignorelist.IgnoreListScreen_;
import ru.pelraro.woof.screen.Screen;

public class SettingsScreen extends Screen {
    TextView contactItem;
    TextView blockedItem;
    TextView versionView;
    TextView titleView;

    final ContainerHost navigator;

    public SettingsScreen(Context context) {
        super(context, null);
        // Any other context type throws ClassCastException here.
        navigator = (ContainerHost) context;
    }

    ProfileStore profileController;

    void backClick() {
        navigator.removeLifecycleContainer(this);
    }

    void blockedClick() {
        navigator.addScreen(IgnoreListScreen_.create(getContext()), false);
    }

    void contactClick() {
        Intent msg = new Intent(Intent.ACTION_SENDTO);
        String subject = Uri.encode("O Support");
        String message = Uri.encode(getBody());
        // Subject and body are URI-encoded so that spaces and the CRLF line breaks in the body
        // survive inside the mailto query string.
        msg.setData(Uri.parse("mailto:" + Uri.encode("support@app.example") + "?subject=" + subject + "&body=" + message));
        // resolveActivity returns null when no installed app accepts the intent, and starting such
        // an intent would throw ActivityNotFoundException.
        if (msg.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(msg);
        } else {
            // No mail client handles mailto: fall back to a generic share
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_EMAIL, "support@app.example");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "O Support");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getBody());
            // If the share intent does not resolve either, the click has no effect.
            if (shareIntent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(shareIntent);
            }
        }
    }

    /**
     * Builds the text in a fixed order. It always starts with the header line and adds the nick
     * and login lines only when a profile exists. The OS, locale and device lines are always added
     * last, each ended by CRLF.
     */
    public String getBody() {
        String body = "";
        Profile profile = profileController.getProfile();
        if (profile != null) {
            body += "\r\n Application Info: \r\n";
            body += "Nick " + profile.nickname + "\r\n";
            body += "Sn " + profile.credentials.getLogin() + "\r\n";
        } else {
            body += "\r\n Application Info: \r\n";
        }
        body += "Os Android \r\n";
        body += "Locale " + UrlEncoder.getLocaleTag() + "\r\n";
        body += "Versions " + "Android OS: " + Build.VERSION.RELEASE + "; Device: " + Build.MANUFACTURER + " "
                + Build.MODEL + "; 1.0(111); " + "\r\n";
        return body;
    }

    void init() {
        titleView.setText(R.string.settings);
        versionView.setText("O 1.0 (111)");
    }
}
