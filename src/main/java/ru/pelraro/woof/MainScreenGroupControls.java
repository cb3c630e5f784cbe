package ru.pelraro.woof;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import life.o.ContainerHost;
import life.o.R;
import ru.pelraro.woof.util.ViewUtils;

/**
 * The controls laid over the main screens (navigation buttons, own avatar, search). They follow
 * the swipe between the camera and the side screens: the button that leads to the side screen
 * being reached fades out, since there it has nowhere to lead.
 */
public class MainScreenGroupControls extends FrameLayout {
    public MainScreenGroupControls(Context context) {
        super(context);
    }

    public MainScreenGroupControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param progress   0 while the camera is fully shown, 1 when the side screen is
     * @param from       the screen the swipe leaves, or null when a screen is just selected
     * @param to         the screen the swipe reaches
     * @param fastSwipe  a fast swipe only passes the camera, so its buttons do not change meanwhile
     */
    public void setTransition(float progress, ContainerHost.ScreenType from, ContainerHost.ScreenType to, boolean fastSwipe) {
        if (fastSwipe) {
            return;
        }
        View recentButton = findViewById(R.id.recentButton);
        View showcaseButton = findViewById(R.id.showcaseButton);
        ContainerHost.ScreenType side = to == ContainerHost.ScreenType.CAMERA ? from : to;
        if (side == null || side == ContainerHost.ScreenType.CAMERA) {
            setButtonAlpha(recentButton, 1f);
            setButtonAlpha(showcaseButton, 1f);
        } else if (side == ContainerHost.ScreenType.RECENT) {
            setButtonAlpha(recentButton, 1f - progress);
            setButtonAlpha(showcaseButton, 1f);
        } else if (side == ContainerHost.ScreenType.SHOWCASE) {
            setButtonAlpha(recentButton, 1f);
            setButtonAlpha(showcaseButton, 1f - progress);
        }
    }

    private static void setButtonAlpha(View button, float alpha) {
        if (button != null) {
            button.setAlpha(alpha);
        }
    }

    public void setControlsVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    public void setControlsEnabled(boolean enabled) {
        setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    /** The own avatar shows its border (its activated state) while there is news to look at. */
    public void setAvatarBorderVisible(boolean visible) {
        View avatar = findViewById(R.id.myAvatar);
        if (avatar != null) {
            avatar.setActivated(visible);
        }
    }
}
