/*
 * Shows a single badge image over its area, loading it with Glide and placing it according to the
 * badge's category. setBadge picks the child's layout params, scale type and padding. onMeasure
 * sizes the group around that child the way a frame layout would. onLayout then places it: frame
 * badges go at the top-left at their measured size, and others go at a fractional position within
 * the space left around them.
 */
package ru.pelraro.woof.editor.geobadge;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import ru.pelraro.woof.editor.badges.Badge;
import ru.pelraro.woof.util.ConnectionUtils;

public class GeoBadgeView extends ViewGroup {

    private ImageView badgeImage;

    /**
     * Read by onLayout and hasBadge; null means no badge is set.
     */
    private Badge badge;

    /**
     * Both parameter objects are reused on every setBadge call and swapped onto the image rather
     * than recreated.
     */
    private ViewGroup.MarginLayoutParams wrapParams;
    private ViewGroup.MarginLayoutParams fillParams;

    public GeoBadgeView(Context context) {
        super(context);
        // The params must exist before init(), which adds the image with wrapParams.
        wrapParams = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        fillParams = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
        init();
    }

    public GeoBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wrapParams = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        fillParams = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
        init();
    }

    public GeoBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        wrapParams = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        fillParams = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
        init();
    }

    public final void setBadge(Badge badge) {
        this.badge = badge;
        if (badge == null) {
            // Glide.clear cancels any load still aimed at the image, so a late result cannot fill
            // it after the badge is removed.
            Glide.clear(badgeImage);
            badgeImage.setImageDrawable(null);
        } else {
            // The image load is skipped when isContextAlive returns false, but the layout settings
            // below are still applied.
            if (ConnectionUtils.isContextAlive(getContext())) {
                // The URL is baseImageUrl followed by img. The MIN_VALUE override asks Glide for
                // the original size, SOURCE caches the downloaded source data, and dontTransform
                // stops Glide from cropping or fitting the result.
                Glide.with(getContext())
                        .load(badge.baseImageUrl + badge.img)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontTransform()
                        .into(badgeImage);
            }
            // Frame badges fill the view, are center-cropped and drop any padding; onLayout pins
            // them to the top-left.
            if (Badge.Category.frame == badge.getCategory()) {
                badgeImage.setLayoutParams(fillParams);
                badgeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                badgeImage.setPadding(0,0,0,0);
            } else {
                // Other badges keep their own size and sit centered inside their padding.
                badgeImage.setLayoutParams(wrapParams);
                badgeImage.setScaleType(ImageView.ScaleType.CENTER);
                final Resources resources = getContext().getResources();
                final DisplayMetrics metrics = resources.getDisplayMetrics();
                // Padding comes in dp and is converted to pixels, then truncated by the cast: 8 dp
                // at density 2.0 gives 16 px, and 1.5 dp at density 1.5 gives 2.25, stored as 2
                // px.
                int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, badge.getPadding().left, metrics);
                int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, badge.getPadding().top, metrics);
                int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, badge.getPadding().right, metrics);
                int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, badge.getPadding().bottom, metrics);
                badgeImage.setPadding(left, top, right, bottom);
            }
        }
    }

    private final ArrayList<View> mMatchParentChildren = new ArrayList<View>(1);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // True when the parent fixes neither or only one dimension, the case in which a
        // MATCH_PARENT child's size depends on this view's final size.
        final boolean measureMatchParentChildren = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY ||
                MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;

        mMatchParentChildren.clear();

        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;

        ImageView imageView = badgeImage;

        if (imageView.getVisibility() != GONE) {
            measureChildWithMargins(imageView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final MarginLayoutParams lp = (MarginLayoutParams) imageView.getLayoutParams();
            // The wanted size is the child plus its margins, then plus this view's padding, raised
            // to at least the suggested minimum.
            maxWidth = Math.max(maxWidth, imageView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxHeight = Math.max(maxHeight, imageView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            // Collects the child's too-small state bits, so this view's parent learns that the
            // child wanted more space than it got.
            childState = combineMeasuredStates(childState, imageView.getMeasuredState());
            if (measureMatchParentChildren) {
                if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                    mMatchParentChildren.add(imageView);
                }
            }
        }

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // childState holds the height bits in the lower position used by getMeasuredState, so they
        // are shifted up to where resolveSizeAndState reads the height state.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

        int count = mMatchParentChildren.size();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                final View child = mMatchParentChildren.get(i);
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                final int childWidthMeasureSpec;
                final int childHeightMeasureSpec;
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin -
                                    lp.rightMargin), MeasureSpec.EXACTLY);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() +
                            lp.leftMargin + lp.rightMargin, lp.width);
                }

                if (lp.height == LayoutParams.MATCH_PARENT) {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin -
                                    lp.bottomMargin), MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() +
                            lp.topMargin + lp.bottomMargin, lp.height);
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ImageView imageView = badgeImage;
        // Nothing is placed while no badge is set, so the child keeps its previous bounds.
        if (badge != null && imageView.getVisibility() != GONE) {
            final int width = imageView.getMeasuredWidth();
            final int height = imageView.getMeasuredHeight();
            if (Badge.Category.frame == badge.getCategory()) {
                // Coordinates are relative to this view; neither padding nor margins are applied
                // here.
                imageView.layout(0, 0, width, height);
            } else {
                // the badge position is a fraction of the free space around the image
                final int l = (int) (badge.getPosition().x * (getWidth() - width));
                // For y = 0.25 in a 600 px tall view with a 200 px image, t = (int)(0.25 * 400) =
                // 100. An image larger than the view gives negative free space and so a negative
                // offset.
                final int t = (int) (badge.getPosition().y * (getHeight() - height));
                imageView.layout(l, t, l + width, t + height);
            }
        }
    }

    /**
     * Creates the only child. onMeasure and onLayout use badgeImage directly instead of looping
     * over children.
     */
    private void init() {
        badgeImage = new ImageView(getContext());
        badgeImage.setScaleType(ImageView.ScaleType.CENTER);
        addView(badgeImage, wrapParams);
    }

    /**
     * Both null and Badge.EMPTY count as no badge.
     */
    public final boolean hasBadge() {
        return badge != null && badge != Badge.EMPTY;
    }
}
