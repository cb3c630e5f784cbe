/*
 * Reloads the debug settings when one particular package is removed from the device.
 */
package life.o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ru.pelraro.debug.AppSettings;

public class AppUninstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The watched package name comes from the debug_app_package string resource, formatted
        // with this app's own package name. The package: prefix makes it comparable with the
        // intent's data string.
        String expectedData = "package:" + context.getString(R.string.debug_app_package, context.getPackageName());
        String intentAction = intent.getAction();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intentAction) && expectedData.equals(intent.getDataString())) {
            try {
                Log.d("DebugParams", "debug app was removed");
                // Any Throwable from the reload is swallowed, so a failure never propagates out of
                // onReceive.
                AppSettings.getInstance().loadSettings();
            } catch (Throwable ignoredOnDestroy) {
            }
        }
    }
}
