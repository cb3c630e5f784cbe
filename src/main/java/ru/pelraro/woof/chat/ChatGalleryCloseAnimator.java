/*
 * Closes the gallery when a swipe settles. If the current page is the message the gallery opened
 * on, its content view moves into the parent's overlay, the screen is hidden, and the content
 * shrinks onto the thumbnail rect over 200 ms. Otherwise the whole screen fades out over 200 ms.
 * When the animation ends, the screen is removed from its host.
 */
package ru.pelraro.woof.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import ru.pelraro.woof.lifecycle.SwipeScreenContainer;

final class ChatGalleryCloseAnimator implements SwipeScreenContainer.OnSwipeSettlingListener {
    final ChatGalleryScreen screen;

    ChatGalleryCloseAnimator(final ChatGalleryScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onSwipeSettling() {
        if (screen.isTargetPage) {
            final ViewGroup sceneRoot = ((ViewGroup) screen.getParent());

            final ViewGroupOverlay overlay = sceneRoot.getOverlay();

            // When the target page has no content view, nothing is animated or removed here.
            if (screen.contentView != null) {

                Rect r = new Rect();
                // The on-screen rect is read before the view moves to the overlay, so the
                // translation is measured from where the content was shown.
                screen.contentView.getGlobalVisibleRect(r);
                overlay.add(screen.contentView);

                // Hiding the screen leaves only the overlay copy of the content visible while it
                // shrinks.
                screen.setVisibility(View.INVISIBLE);

                // shrink the content from its current place back onto the thumbnail
                screen.contentView.setPivotX(0);
                screen.contentView.setPivotY(0);
                screen.contentView.setScaleX(1);
                screen.contentView.setScaleY(1);
                screen.contentView.setTranslationX(0);
                screen.contentView.setTranslationY(0);

                // With pivot at the top-left and transforms reset, the top-left lands on the
                // thumbnail's; e.g. a 100-pixel-wide thumbnail over 400-pixel content gives scaleX
                // 0.25.
                screen.contentView.animate()
                        .scaleX((float) screen.thumbnailRect.width() / screen.contentView.getWidth())
                        .scaleY((float) screen.thumbnailRect.height() / screen.contentView.getHeight())
                        .translationX(screen.thumbnailRect.left - r.left)
                        .translationY(screen.thumbnailRect.top - r.top)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                overlay.remove(screen.contentView);
                                screen.isTargetPage = false;
                                screen.screenHost.removeLifecycleContainer(screen);
                            }
                        }).start();
            }
        } else {
            screen.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    screen.screenHost.removeLifecycleContainer(screen);
                }
            }).start();
        }
        return true;
    }
}
