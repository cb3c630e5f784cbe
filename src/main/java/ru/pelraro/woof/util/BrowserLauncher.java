/*
 * Opens a URL in a browser app: a VIEW intent is limited by a selector to browser-category apps,
 * and when no activity can take it a short error toast appears instead.
 */
package ru.pelraro.woof.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.widget.Toast;

import life.o.R;

public final class BrowserLauncher {
    public static void openUrl(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        Intent selectorIntent = new Intent(Intent.ACTION_MAIN);
        selectorIntent.addCategory(Intent.CATEGORY_APP_BROWSER);
        i.setSelector(selectorIntent);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_browser_app_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
