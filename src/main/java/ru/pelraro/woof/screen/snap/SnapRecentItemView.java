/*
 * Cell for one snap in the row. bind picks a display name, dims the thumbnail for preview items,
 * paints a gradient from the snap's color, starts the thumbnail load and shows the new-snap badge
 * for unviewed snaps. The remembered item is what the click handler reads through getCurrentSnap.
 * The collaborators and child views are fields assigned from outside before bind runs.
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.RoundedBitmapView;

public class SnapRecentItemView extends BaseSnapViewItem {

    public SnapRecentItemView(Context context) {
        super(context);
    }

    SnapAccessChecker snapController;

    ChatSessionController contactRepository;

    ProfileStore profileController;

    ImageLoader thumbnailLoader;

    RoundedBitmapView tailImage;

    View gradientView;

    ImageView placeholderImage;

    TextView nameView;

    View newSnapIcon;


    int thumbnailWidth;

    int cornerRadius;

    /**
     * One drawable is reused for every bind; only its colors change.
     */
    final GradientDrawable gradient = new GradientDrawable();

    private SnapItem currentSnap;

    @Override
    public final void accept(Object o) {
        bind((SnapItem) o);
    }

    @Override
    public final void bind(SnapItem item) {
        currentSnap = item;
        Profile profile = profileController.getProfile();
        String sn = item.snapStory.sn;
        // Name precedence is the profile nickname when the story belongs to the logged-in user,
        // then the contact's name, then the story's friendly name, then the raw sn when friendly
        // is empty or null.
        if (profile != null && profile.credentials.getLogin().equals(sn)) {
            nameView.setText(profile.nickname);
        } else {
            Contact contact = contactRepository.getContact(sn);
            if (contact == null) {
                String friendly = item.snapStory.friendly;
                nameView.setText(TextUtils.isEmpty(friendly) ? sn : friendly);
            } else {
                nameView.setText(contact.name);
            }
        }
        if (item.supportsPreview()) {
            // 127 of 255 is roughly half opacity.
            tailImage.setImageAlpha(127);
        } else {
            tailImage.setImageAlpha(255);
        }
        setGradient(item);
        // The loader gets the callback field, whose onResult puts the bitmap on tailImage.
        thumbnailLoader.bind(item, thumbnailCallback);
        ViewUtils.setVisible(newSnapIcon, !snapController.isSnapViewed(item));
    }

    public SnapItem getCurrentSnap() {
        return currentSnap;
    }

    private void setGradient(SnapItem item) {
        int mainColor = item.snap.mainColor;
        // The colors run from mainColor with alpha 0 to mainColor unchanged, so with the
        // drawable's default top-to-bottom orientation the snap color fades in toward the bottom.
        gradient.setColors(new int[]{android.support.v4.graphics.ColorUtils.setAlphaComponent(mainColor, 0), mainColor});
        gradientView.setBackground(gradient);
    }

    private final ImageLoader.ImageCallback<ImageLoader.ImageRequest> thumbnailCallback = new ImageLoader.ImageCallback<ImageLoader.ImageRequest>() {

        @Override
        public final ImageQuality getLoadType() {
            // Thumbnail quality is requested for every load.
            return ImageQuality.MAX_THUMBNAIL;
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final void onFailure() {
        }

        @Override
        public final void onResult(ImageLoader.ImageRequest request, ImageQuality loadType) {
            // Assumes every result for this callback is a BitmapImageRequest; any other type
            // throws ClassCastException.
            Bitmap bitmap = ((ImageLoader.BitmapImageRequest) request).bitmap;
            tailImage.setImageBitmap(bitmap);
        }
    };
}
