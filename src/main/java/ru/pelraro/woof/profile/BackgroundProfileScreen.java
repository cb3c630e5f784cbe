/*
 * Shows a profile background that plays one owner's snaps in a tappable pager, with an avatar
 * shown over it. setViewParams attaches a PagerConfig over snapSource to snapContainer and listens
 * for each bound page. On each bound page it stops the previous page's binders and starts the new
 * one, then asks snapSource to load the owner's snaps. Each page reports when its content has
 * finished playing, and the screen then advances the container to the next snap. The view fields
 * and snapSource are filled by BackgroundProfileScreen_, so these methods work only after that
 * subclass has run its constructor and inflated its layout.
 */
package ru.pelraro.woof.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ru.pelraro.woof.avatar.AvatarDrawables;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarUrls;
import ru.pelraro.woof.avatar.LetterAvatars;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.pager.PageBoundListener;
import ru.pelraro.woof.pager.PageFactory;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.viewer.SnapTapPageContainerView;
import ru.pelraro.woof.util.ConnectionUtils;
import ru.pelraro.woof.util.EmailUtils;
import ru.pelraro.woof.util.ViewUtils;

public class BackgroundProfileScreen extends Screen implements Marker {

    /**
     * Bound from R.id.swipe_container_snap by BackgroundProfileScreen_.onViewChanged; it stays
     * null until the layout is inflated.
     */
    SnapTapPageContainerView snapContainer;

    @Override
    protected final boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * Set in BackgroundProfileScreen_.init_ during construction, so it is available before the
     * views are.
     */
    SnapPager snapSource;
    AvatarLoader avatarProvider;

    ImageView avatarView;

    /**
     * The page whose binders are currently active, kept so the next bound page can deactivate it
     * first.
     */
    private SnapOnlyView currentView;

    // Moves on to the next snap once the current one has finished playing
    private final SnapOnlyView.ContentPlayFinishedListener contentFinishedListener =
            new SnapOnlyView.ContentPlayFinishedListener() {
                @Override
                public final void onContentPlayFinished() {
                    snapContainer.goToNext();
                }
            };

    public BackgroundProfileScreen(Context context) {
        super(context);
    }

    public BackgroundProfileScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundProfileScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewParams(String ownerLogin) {
        // Every page built by this factory gets the same contentFinishedListener, so finishing any
        // page's content advances the container.
        PagerConfig<SnapItem> pagerConfig = new PagerConfig<>(snapSource, new PageFactory<SnapItem>() {
            @Override
            public final PageView<SnapItem> createPage(Context context) {
                SnapOnlyView page = SnapOnlyView_.create(context);
                page.setOnContentPlayFinishedListener(contentFinishedListener);
                return page;
            }
        });

        // The container gets the config and the bound-page listener is registered before load is
        // called, so the listener is in place when the first snaps arrive.
        snapContainer.setConfig(pagerConfig);
        pagerConfig.subscribe(new PageBoundListener() {
            @Override
            public final void onPageBound(PageView page, Object data) {
                // Stop the page that is leaving before the new one starts
                if (currentView != null) {
                    currentView.videoBinder.deactivate();
                    currentView.imageBinder.deactivate();
                }

                // The cast relies on every page coming from the factory above, which only builds
                // SnapOnlyView.
                currentView = (SnapOnlyView) page;
                currentView.snapVideoView.setPlayWhenReady();
                SnapItem item = currentView.getBoundData();

                // A page bound without data keeps its binders inactive; only a page holding a
                // SnapItem activates its current binder.
                if (item != null) {
                    currentView.getCurrentBinder().setActive();
                }
            }
        });
        snapSource.load(ownerLogin, true);
    }

    /**
     * Replaces any earlier listener, since snapSource keeps a single countListener field.
     */
    public void setOnItemCountContentListener(SnapPager.CountListener listener) {
        snapSource.countListener = listener;
    }

    public void setAvatarToSnap(UiContact uiContact) {
        ViewUtils.setVisible(avatarView, true);
        final String uiContactKey = uiContact.getKey();
        String url = AvatarUrls.buildAvatarUrl(uiContactKey,
                true,
                EmailUtils.isEmail(uiContactKey),
                uiContactKey.endsWith("@chat.agent"));
        String address = uiContact.getKey();
        LetterAvatars.LetterParams letterParams = new LetterAvatars.LetterParams();
        letterParams.name = uiContact.getName();
        letterParams.fromContact = true;
        letterParams.isChat = uiContact.getKey().endsWith("@chat.agent");
        // This letter drawable is shown as the Glide placeholder until the image at url loads.
        Drawable drawable = AvatarDrawables.drawableForAddress(address, letterParams, getResources());

        Context context = getContext();
        // Glide is started only while the context is alive; otherwise the avatar view is made
        // visible but nothing is loaded into it.
        if (ConnectionUtils.isContextAlive(context)) {
            Glide.with(getContext())
                    .load(url).placeholder(drawable).into(avatarView);
        }
    }

    public void setSnapMargin(int bottomMargin) {
        // The container must sit in a FrameLayout, or this cast throws ClassCastException; setting
        // the params back makes the view lay out again with the new margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapContainer.getLayoutParams();
        params.bottomMargin = bottomMargin;
        snapContainer.setLayoutParams(params);
    }
}
