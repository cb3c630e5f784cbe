/*
 * Horizontal strip that lists recent contacts as avatars, preceded by an optional snap tile, and
 * slides in or out with a vertical translation. StripeAdapter reads the contacts list and the snap
 * field directly, so any caller that changes them must notify the adapter, as setSnapItem does.
 * Visibility is a translationY that sits at offsetY when shown and at offsetY plus height when
 * hidden. setOffsetY jumps there at once, while animateVisibility moves there over 150 ms. Bound
 * rows attach callbacks to AvatarLoader or ImageLoader and detach them when recycled.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.loader.ImageLoader.BitmapImageRequest;
import ru.pelraro.woof.loader.ImageLoader.ImageCallback;
import ru.pelraro.woof.loader.ImageLoader.ImageRequest;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.RoundedBitmapView;

public class ContactsStripeView extends RelativeLayout {
    public RecyclerView recyclerView;

    ImageView sendButton;

    /**
     * Pixel sizes are set from dimension resources before init runs. height is also the distance
     * the strip slides to hide.
     */
    int itemPadding, cornerRadius, height;

    ImageLoader imageLoader;

    AvatarLoader avatarLoader;

    /**
     * StripeAdapter reads this list on every count and bind. While it is non-empty, setSnapItem
     * and setOffsetY never hide the strip.
     */
    public List<UiRecent> contacts = new ArrayList<>();
    /**
     * When non-null, the snap takes adapter position 0 and moves every contact one position later.
     */
    public SnapItem snap;

    /**
     * The translation used while shown; the hidden position is this value plus height.
     */
    private int offsetY;

    /* constructor */
    public ContactsStripeView(final Context context) {
        super(context);
    }

    public ContactsStripeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsStripeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * recyclerView and the pixel sizes must be assigned before this runs. setHasFixedSize declares
     * that adapter changes don't change the RecyclerView's own size. The strip starts shifted up
     * by its full height until setOffsetY or animateVisibility moves it.
     */
    void init() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new StripeAdapter());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingDecoration(itemPadding));
        setBackgroundResource(R.drawable.bottom_bar_with_divider_bg);

        setTranslationY(-height);
    }

    /**
     * The hint stands where nothing is picked yet: while it shows, the strip slides away.
     */
    public final void setHintVisible(final boolean visible) {
        animateVisibility(visible);
    }

    public void setSendButtonClickListener(final OnClickListener onClickListener) {
        sendButton.setOnClickListener(onClickListener);
    }

    /**
     * Any snap change rebinds every row. The strip is shown or hidden here only when there are no
     * contacts: a null snap hides it, and any other snap shows it.
     */
    public void setSnapItem(final SnapItem snapItem) {
        this.snap = snapItem;
        recyclerView.getAdapter().notifyDataSetChanged();
        if (contacts.isEmpty()) {
            animateVisibility(snap == null);
        }
    }

    /**
     * Example: with offsetY 0 and height 120, hiding moves the strip to 120 and showing moves it
     * back to 0, each over 150 ms at constant speed.
     */
    public final void animateVisibility(final boolean hide) {
        ViewCompat
            .animate(this)
            .translationY(hide ? (float) (offsetY + height) : offsetY)
            .setDuration(150L)
            .setInterpolator(new LinearInterpolator())
            .start();
    }

    /**
     * Unlike animateVisibility, this applies at once. It hides the strip whenever contacts is
     * empty, whatever the snap is.
     */
    public final void setOffsetY(final int offsetY) {
        this.offsetY = offsetY;
        setTranslationY(contacts.isEmpty() ? offsetY + height : offsetY);
    }

    private static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        SpacingDecoration(final int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
            // no left spacing before the first item
            final boolean first = parent.getChildAdapterPosition(view) == 0;
            // With spacing 8, the first item gets 0 on the left and 8 on the right, while later
            // items get 8 on both sides, so neighbours sit 16 apart. A view whose adapter position
            // is unknown (-1) counts as not first.
            if (!first) {
                outRect.left = spacing;
            }
            outRect.right = spacing;
            outRect.bottom = spacing;
            outRect.top = spacing;
        }
    }

    private final class StripeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            final View view;
            // View type 0 is a contact avatar and 1 is the snap tile; any other value throws.
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.stripe_avatar, viewGroup, false);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.stripe_snap, viewGroup, false);
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            final RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 0:
                    holder = new AvatarViewHolder(view);
                    break;
                case 1:
                    holder = new StoryViewHolder(view, cornerRadius);
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            return holder;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    final AvatarViewHolder avatarViewHolder = (AvatarViewHolder) holder;
                    // With a snap at position 0, position 3 maps to contacts.get(2).
                    if (snap != null) {
                        position -= 1;
                    }
                    final UiRecent contact = contacts.get(position);
                    avatarLoader.addCallback(contact, avatarViewHolder.avatarTarget);
                    break;
                case 1:
                    final StoryViewHolder storyViewHolder = (StoryViewHolder) holder;
                    // The placeholder snap shows the add button instead of an image and releases
                    // this holder's image callback from imageLoader.
                    if (snap == null || snap == SnapAdapter.placeholderSnap) {
                        ViewUtils.setVisible(storyViewHolder.storyImage, false);
                        ViewUtils.setVisible(storyViewHolder.addSnapButton, true);
                        imageLoader.unbind(storyViewHolder.imageCallback);
                    } else {
                        ViewUtils.setVisible(storyViewHolder.storyImage, true);
                        ViewUtils.setVisible(storyViewHolder.addSnapButton, false);
                        imageLoader.bind(snap, storyViewHolder.imageCallback);
                    }
                    break;
            }
        }

        @Override
        public final int getItemCount() {
            // Example: 4 contacts plus a snap give 5 rows; with no snap there are 4.
            return contacts.size() + (snap != null ? 1 : 0);
        }

        // the snap, if any, takes the first position
        @Override
        public final int getItemViewType(final int position) {
            return position == 0 && snap != null ? 1 : 0;
        }

        @Override
        public final void onViewRecycled(final RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == 0) {
                avatarLoader.removeCallback(((AvatarViewHolder) holder).avatarTarget);
            } else if (holder.getItemViewType() == 1) {
                imageLoader.unbind(((StoryViewHolder) holder).imageCallback);
            }
        }
    }

    private static final class StoryViewHolder extends RecyclerView.ViewHolder {
        private RoundedBitmapView storyImage;
        private ImageView addSnapButton;

        /**
         * One callback per holder, reused across binds, so bind and unbind on imageLoader always
         * refer to the same object for this row.
         */
        private final ImageCallback<ImageRequest> imageCallback = new ImageCallback<ImageRequest>() {
            @Override
            public final ImageQuality getLoadType() {
                return ImageQuality.MAX_THUMBNAIL;
            }

            @Override
            public final void onStart() {
            }

            @Override
            public final void onResult(final ImageRequest request, final ImageQuality quality) {
                // Only the MAX_THUMBNAIL result is drawn. The request is cast to
                // BitmapImageRequest, so a request of any other type would throw
                // ClassCastException.
                if (quality == ImageQuality.MAX_THUMBNAIL) {
                    final Bitmap bitmap = ((BitmapImageRequest) request).bitmap;
                    storyImage.setImageBitmap(bitmap);
                }
            }

            // Neither the start of a load nor a failure changes the image shown.
            @Override
            public final void onFailure() {
            }
        };

        StoryViewHolder(final View itemView, final int cornerRadius) {
            super(itemView);
            storyImage = (RoundedBitmapView) itemView.findViewById(R.id.story_image);
            storyImage.setCornerRadius(cornerRadius);
            addSnapButton = (ImageView) itemView.findViewById(R.id.add_snap_btn);
        }
    }

    private static final class AvatarViewHolder extends RecyclerView.ViewHolder {
        /**
         * Created once per holder; it is handed to avatarLoader on every bind and removed on
         * recycle.
         */
        private final AvatarTarget avatarTarget;

        AvatarViewHolder(final View itemView) {
            super(itemView);
            final ImageView avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            this.avatarTarget = new AvatarTarget(avatarView);
        }
    }
}
