/*
 * Base for lifecycle screens that sets the window's status bar mode each time a screen resumes.
 * The constructor takes the status bar controller from the hosting LifecycleActivity, so the
 * context must be one. Subclasses override isStatusBarEnabled to get fullscreen instead, or
 * getStatusBarConfig to change the look that is applied.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.lifecycle.LifecycleActivity;
import ru.pelraro.woof.lifecycle.LifecycleContainer;
import ru.pelraro.woof.util.statusbar.StatusBarConfig;
import ru.pelraro.woof.util.statusbar.StatusBarController;

public abstract class Screen extends LifecycleContainer {
    /**
     * Shared by every screen that does not override getStatusBarConfig; it asks for a transparent
     * status bar.
     */
    private static final StatusBarConfig defaultStatusBarConfig = StatusBarConfig.builder()
            .setColor(android.R.color.transparent)
            .build();

    private final StatusBarController statusBarController;

    public Screen(Context context) {
        this(context, null);
    }

    public Screen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Screen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        statusBarController = ((LifecycleActivity) context).uiHelper;
    }

    /**
     * @return {@link LifecycleActivity} that this {@link View} is bound to.
     */
    public LifecycleActivity getActivity() {
        return (LifecycleActivity) getContext();
    }

    /**
     * @return config used for {@link StatusBarController} to manage status bar appearance.
     */
    protected StatusBarConfig getStatusBarConfig() {
        return defaultStatusBarConfig;
    }

    /**
     * @return true if this screen should show a status bar
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override public void onResume() {
        super.onResume();
        // Leaving fullscreen: the activity flag is cleared and its queued hideUiRunnable is
        // removed, so that runnable cannot run after this point.
        if (isStatusBarEnabled()) {
            final LifecycleActivity activity = getActivity();
            activity.isFullscreen = false;
            ReleaseUtils.removeCallbacks(activity.hideUiRunnable);
            ReleaseUtils.removeCallbacks(activity.hideUiRunnable);
            // Layout-stable plus layout-fullscreen lets content draw behind the status bar while
            // the bar itself stays shown.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            statusBarController.applier.apply(getStatusBarConfig());
        } else {
            getActivity().enterFullscreen();
        }
    }
}
