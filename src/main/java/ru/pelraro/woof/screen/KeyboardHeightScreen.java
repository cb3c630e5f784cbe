/*
 * Detects the on-screen keyboard appearing or disappearing by watching the height of the window's
 * visible frame. afterViews builds the layout listener. Attach and detach add it to and remove it
 * from the decor view's tree observer, so afterViews must run before the screen is attached.
 * Subclasses receive a height in pixels, or 0 when the keyboard hides, through
 * onKeyboardHeightChanged. The context must be a ContainerHost.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import life.o.ContainerHost;

import ru.pelraro.woof.util.ResourceUtils;

public abstract class KeyboardHeightScreen extends Screen {
    /**
     * Field initializers run after the superclass constructor, so getContext is already available
     * here.
     */
    protected int navigationBarHeight = ResourceUtils.getDimenPixelSize(getContext(), "navigation_bar_height");
    protected boolean hasNavigationBar = ResourceUtils.hasNavigationBar(getContext());

    public KeyboardHeightScreen(Context context) {
        super(context);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    protected final void setupKeyboardListener() {
        final View decorView = ((ContainerHost) getContext()).getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;
            private final Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int currentHeight = visibleFrame.height();
                // lastHeight is 0 on the first layout pass, so that pass only records a baseline.
                if (lastHeight != 0) {
                    // A change of more than 150 px in the visible frame means the keyboard was shown or hidden
                    if (lastHeight > currentHeight + 150) {
                        int totalHeight = decorView.getHeight();
                        // Example: decor height 1920 and visible bottom 1000 report 920.
                        int keyboardHeight = totalHeight - visibleFrame.bottom;
                        onKeyboardHeightChanged(keyboardHeight);
                    } else if (lastHeight + 150 < currentHeight) {
                        // 0 tells the subclass the keyboard is hidden.
                        onKeyboardHeightChanged(0);
                    }
                }
                lastHeight = currentHeight;
            }
        };
    }

    /**
     * No-op by default, so subclasses override only if they react to the keyboard.
     */
    public void onKeyboardHeightChanged(int keyboardHeight) {
    }

    /**
     * Run by the generated subclasses once the views are bound, so the keyboard listener exists
     * before the screen is attached.
     */
    protected void afterViews() {
        setupKeyboardListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((ContainerHost) getContext()).getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((ContainerHost) getContext()).getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
