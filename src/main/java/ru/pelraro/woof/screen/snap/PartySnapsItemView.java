/*
 * A list item for a party snap: the profile name on a gradient background, an avatar first shown
 * as a blurred placeholder and then replaced by the avatar binder, and a new-snap icon for
 * unviewed snaps. Adapters call bind, which passes the item to setSnap. The name, background and
 * avatar are redone only when a different snap object arrives, while the icon updates on every
 * call.
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.woof.avatar.AvatarBinder;
import ru.pelraro.woof.avatar.AvatarTarget2;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.contact.ProfileInfo;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.RoundedBitmapView;

public class PartySnapsItemView extends BaseSnapViewItem {
    RoundedBitmapView avatarView;

    TextView nameText;

    View newSnapIcon;

    NameFormatter profileController;

    AvatarBinder avatarLoader;
    AvatarTarget2 avatarTarget;

    int cornerRadius;

    Drawable background;
    Drawable officialBackground;
    Drawable blurDrawable;

    /**
     * Compared by reference, so only a different object triggers a rebind.
     */
    private SnapInfo currentSnap;

    @Override
    public final void bind(final Object item) {
        // The item must be a SnapInfo, or the cast fails.
        setSnap((SnapInfo) item);
    }

    public PartySnapsItemView(final Context context) {
        super(context);
    }

    @Override
    public final void setSnap(final SnapInfo snap) {
        SnapInfo currentSnap = this.currentSnap;
        // This uses !=, not equals, so an equal but distinct SnapInfo still rebinds everything.
        if (currentSnap != snap) {
            this.currentSnap = snap;

            // Drops the literal prefix before the lookup. For example, "olife:party:abc" becomes
            // "abc".
            ProfileInfo profileInfo = profileController.getProfileInfo(snap.getProfileId().replace("olife:party:", ""),
                snap.getSnapKey());

            nameText.setBackground(snap.isOfficial() ? officialBackground : background);
            ViewUtils.setText(nameText, profileInfo.name);

            // blurDrawable must be a BitmapDrawable. Its bitmap stays visible until the binder
            // delivers the avatar.
            avatarView.setImageBitmap(((BitmapDrawable) blurDrawable).getBitmap());
            avatarLoader.bind(profileInfo, avatarTarget);
        }

        // The viewed state can change for the same snap, so the icon is updated outside the
        // identity check.
        ViewUtils.setVisible(newSnapIcon, !snap.isViewed());
    }

    public SnapInfo getCurrentSnap() {
        return currentSnap;
    }
}
