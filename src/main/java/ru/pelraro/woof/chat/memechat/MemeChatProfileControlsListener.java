/*
 * Handles control taps made on a contact's swipe profile screen and acts on the chat screen behind
 * it. A camera tap opens the chat's normal camera with a deferred sent statistic. Gallery and
 * sticker taps first send a back press to the profile's container, then open the matching panel in
 * the chat's controls. Any other control is ignored.
 */
package ru.pelraro.woof.chat.memechat;

import android.view.View;

import ru.pelraro.woof.chat.controls.ChatControls;
import ru.pelraro.woof.lifecycle.OpenAndSwipeToCloseScreenContainer;
import ru.pelraro.woof.profile.SwipeProfileScreen;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;

final class MemeChatProfileControlsListener implements SwipeProfileScreen.ControlsClickListener {
    final MemeChatScreen screen;
    final OpenAndSwipeToCloseScreenContainer container;

    MemeChatProfileControlsListener(final MemeChatScreen screen, final OpenAndSwipeToCloseScreenContainer container) {
        this.screen = screen;
        this.container = container;
    }

    @Override
    public void onControlClick(final ChatControls.ControlType controlType, final View view) {
        switch (controlType) {
            case CAMERA:
                screen.openCamera(false, St.defer(Statistics.Chat.class).cameraTapSent());
                break;
            case GALLERY:
                // Unlike the camera case, the profile's container gets a back press before the
                // chat's own panel is shown.
                container.onBackPressed();
                screen.chatControls.showGalleryPanel();
                break;
            case STICKER:
                container.onBackPressed();
                screen.chatControls.showStickerPanel();
                break;
            default:
                break;
        }
    }
}
