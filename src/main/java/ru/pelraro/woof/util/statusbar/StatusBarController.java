/*
 * Picks one status bar applier per activity by platform level and applies StatusBarConfig values
 * to that activity's window. The appliers form an inheritance chain: the Marshmallow applier calls
 * the Lollipop applier, which calls the no-op base, so each level adds its own step on top of the
 * level below. Callers use the public applier field.
 */
package ru.pelraro.woof.util.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import ru.pelraro.woof.util.DeviceUtils;

public final class StatusBarController {

    public final StatusBarApplier applier;

    public StatusBarController(Activity activity) {
        // Checked from newest to oldest so that a Marshmallow device gets the applier that also
        // handles the light flag.
        if (DeviceUtils.isAtLeastMarshmallow()) {
            applier = new Api23Controller(activity);
        } else if (DeviceUtils.isAtLeastLollipop()) {
            applier = new Api21Controller(activity);
        } else {
            applier = new NoOpController();
        }
    }

    private static class NoOpController implements StatusBarApplier {

        private NoOpController() {
        }

        @Override
        public void apply(StatusBarConfig config) {
            // no-op
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class Api21Controller extends NoOpController {

        final Activity activity;

        private Api21Controller(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void apply(StatusBarConfig config) {
            super.apply(config);

            if (config.color != null) {
                int statusBarColor = ContextCompat.getColor(activity, config.color);

                // The window must draw system bar backgrounds for setStatusBarColor to take
                // effect. The color is resolved from its resource id each time apply runs.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(statusBarColor);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static final class Api23Controller extends Api21Controller {

        private Api23Controller(Activity activity) {
            super(activity);
        }

        @Override
        public void apply(StatusBarConfig config) {
            // The color step runs first. Then only the light-status-bar bit of the decor view's
            // current visibility flags is set or cleared, so all other system UI flags are kept.
            super.apply(config);
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            if (config.lightStatusBar) {
                uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public interface StatusBarApplier {
        void apply(StatusBarConfig config);
    }
}
