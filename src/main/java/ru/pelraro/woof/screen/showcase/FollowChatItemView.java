/*
 * Row view for a recent conversation that shows its display name, loads its avatar into a rounded
 * target and shows the counter view only for pinned recents. FollowChatItemView_ injects the
 * loader, the formatter and the corner radius, binds the views and then calls inflated. inflated
 * must run before accept, because accept uses avatarTarget.
 */
package ru.pelraro.woof.screen.showcase;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget2;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.util.ViewUtils;

public class FollowChatItemView extends LinearLayout implements ItemBinder {
    TextView titleView;
    ImageView avatarView;
    View counterView;
    int cornerRadius;
    NameFormatter textFormatter;
    AvatarLoader avatarLoader;
    AvatarTarget2 avatarTarget;
    private UiRecent currentItem;

    public FollowChatItemView(Context context) {
        super(context);
    }

    @Override
    public void accept(Object item) {
        UiRecent uiRecent = (UiRecent) item;
        // When the row is rebound to a different recent, the callback for the old one is removed
        // first so the shared target does not stay registered for it. The comparison is by
        // reference, and the first bind, with currentItem null, skips removal.
        if (this.currentItem != uiRecent && this.currentItem != null) {
            avatarLoader.removeCallback(avatarTarget);
        }
        this.currentItem = uiRecent;
        titleView.setText(textFormatter.getDisplayName(uiRecent.recent.sn, uiRecent.getName()));
        avatarLoader.addCallback(uiRecent, avatarTarget);
        if (uiRecent.isPinned()) {
            ViewUtils.setVisible(counterView, true);
        } else {
            ViewUtils.setVisible(counterView, false);
        }
    }

    void inflated() {
        setOrientation(VERTICAL);
        avatarTarget = new AvatarTarget2(avatarView, cornerRadius);
    }

    public UiRecent getCurrentItem() {
        return currentItem;
    }
}
