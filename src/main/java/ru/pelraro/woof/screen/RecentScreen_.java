/*
 * Wires a RecentScreen: both constructors run init_, which loads the share text and pixel offsets
 * from resources and assigns the list controller and other services while this view's notifier is
 * active. The first onFinishInflate inflates recent_screen into the view and notifies listeners.
 * onViewChanged then binds the child views, attaches click handlers for the avatar and the search
 * view, and calls afterViews, which depends on everything init_ assigned.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.f;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.recents.SingletonRecentPrefetcher;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.screen.recent.RecentScreenFactory;
import ru.pelraro.woof.screen.recent.RecentScreenFactoryCallable;
import ru.pelraro.woof.screen.tutorial.TutorialScreenInjector;

public final class RecentScreen_
    extends RecentScreen
    implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;
    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();

    public RecentScreen_(Context context) {
        super(context);
        init_();
    }

    public RecentScreen_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        // Guarded so the layout is inflated once per instance, however many times onFinishInflate
        // runs.
        if (!viewInflated) {
            viewInflated = true;
            inflate(getContext(), R.layout.recent_screen, this);
            annotationState.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is saved and restored at the end, so the registration here
        // attaches only to this screen's notifier.
        OnViewChangedNotifier notifier = OnViewChangedNotifier.replaceNotifier(annotationState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        {
            shareText = resources_.getString(R.string.share_text);
            // getDimensionPixelOffset converts each dimension to pixels and drops the fraction, so
            // these offsets compare directly with view coordinates.
            smallSwapBeginOffset = resources_.getDimensionPixelOffset(R.dimen.recent_small_swap_begin_offset);
            horizontalPadding = resources_.getDimensionPixelOffset(R.dimen.recents_padding_horizontal);
            longTapBottomOffset = resources_.getDimensionPixelOffset(R.dimen.recent_longtap_bottom_offset);
        }
        Context context = getContext();
        RecentScreenFactory factory;
        // Either branch yields the RecentScreenFactory used as recentListController; only the
        // getInstance branch calls afterInject_ here.
        if (org.androidannotations.api.a_2.Ay()) {
            factory = RecentScreenFactory.getInstance(context);
            factory.afterInject_();
        } else {
            factory = (RecentScreenFactory) f.e(new RecentScreenFactoryCallable(context));
        }
        recentListController = factory;
        tutorialState = TutorialScreenInjector.getInstance(getContext());
        snapAccessChecker = SnapDaoController.getInstance(getContext());
        recentsManager = SingletonRecentPrefetcher.getInstance(getContext());
        screenNavigator = BottomSheetSupport_.getInstance(getContext());
        controller = PermissionManagerInstance.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(notifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews views) {
        searchBarText = (TextView) views.internalFindViewById(R.id.search_bar_text);
        addButton = (ImageView) views.internalFindViewById(R.id.add_button);
        searchBar = views.internalFindViewById(R.id.search_bar);
        // Throws ClassCastException if the layout puts something other than a RecyclerView under
        // the list id.
        recentList = (RecyclerView) views.internalFindViewById(R.id.list);
        {
            View view = views.internalFindViewById(R.id.myAvatar);
            // A view absent from recent_screen simply gets no listener; a tap on the avatar shows
            // the host's stack.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        RecentScreen_.this.mainNavigator.showStack();
                    }

                }
                );
            }
        }
        {
            View view = views.internalFindViewById(R.id.search_view);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        RecentScreen_.this.onSearchClicked();
                    }

                }
                );
            }
        }
        // Runs after every field above is bound, because afterViews reads searchBarText,
        // recentList and the list controller.
        afterViews();
    }
    
}
