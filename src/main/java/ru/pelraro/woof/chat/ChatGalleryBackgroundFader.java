/*
 * Fades the gallery screen's background drawable in step with a swipe between lifecycle nodes.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.lifecycle.Node;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.ViewNode;

final class ChatGalleryBackgroundFader implements SwipeScreenContainer.OnSwipeListener {
    final ChatGalleryScreen screen;
    final ViewNode viewNode;

    ChatGalleryBackgroundFader(final ChatGalleryScreen screen, final ViewNode viewNode) {
        this.screen = screen;
        this.viewNode = viewNode;
    }

    @Override
    public final void onSwipe(Node from, Node to, float progress) {
        int alpha;
        // Leaving the view node fades out and any other direction fades in; at progress 0.25 that
        // gives 191 and 63, since the int cast drops the fraction.
        if (from == viewNode) {
            alpha = (int) (255 * (1 - progress));
        } else {
            alpha = (int) (255 * progress);
        }
        screen.backgroundDrawable.setAlpha(alpha);
    }
}
