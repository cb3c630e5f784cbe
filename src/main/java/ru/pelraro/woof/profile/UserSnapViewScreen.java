/*
 * Shows one user's snaps full screen, one page at a time, in a TapPageContainerView. onAttach
 * first builds the pager config: its factory creates SnapPageView pages, and its binder sets each
 * page's progress. It then subscribes to page binding, which switches the active page and closes
 * the screen at the end marker, and finally starts loading. Finished playback moves the container
 * to the next page, and holding a finger down pauses the active page until the finger lifts or the
 * touch is cancelled.
 */
package ru.pelraro.woof.profile;

import android.content.Context;
import android.view.MotionEvent;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.pager.DefaultPageBinder;
import ru.pelraro.woof.pager.PageBoundListener;
import ru.pelraro.woof.pager.PageFactory;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.pager.TapPageContainerView;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.viewer.SnapPageView;
import ru.pelraro.woof.screen.snap.viewer.SnapPageView_;

/**
 * Plays one user's snaps in a tap pager. setViewParams must be called before onAttach, because
 * the sn is passed to pager.load there.
 */
public class UserSnapViewScreen
    extends Screen implements Marker
{

    TapPageContainerView tapContainer;

    SnapPager pager;

    private String sn;
    /**
     * The page currently playing. It is released when another page is bound, and it is the page
     * that touch events pause and resume.
     */
    private SnapPageView activeSnapView;
    private Subscription listener;
    ActivityHost host;

    public UserSnapViewScreen(Context context) {
        super(context);
        // The Context must be an ActivityHost; any other context throws ClassCastException here.
        host = (ActivityHost) context;
    }

    public void setViewParams(String sn) {
        this.sn = sn;
    }

    @Override
    public final void onAttach() {
        super.onAttach();
        final PagerConfig config = new PagerConfig<SnapItem>(pager, new PageFactory<SnapItem>() {

            @Override
            public final PageView<SnapItem> createPage(Context context) {
                SnapPageView page = SnapPageView_.build(context);
                // Every page reports finished playback to the same listener, which calls goToNext
                // on the container.
                page.setOnContentPlayFinishedListener(contentPlayListener);
                return page;
            }

        }, new DefaultPageBinder<SnapItem>() {

            @Override
            public final void bind(PageView<SnapItem> view, SnapItem item) {
                super.bind(view, item);
                // The end marker gets no progress display. For real snaps the total passed is
                // pages.size() - 1, which leaves out the end marker; for example, three snaps make
                // four pages, so the second snap is shown as index 1 of 3. A null item is shown at
                // position 0.
                if (item != SnapPager.endPage) {
                    final SnapPageView page = (SnapPageView) view;
                    page.setSnapProgress(pager.pages.size() - 1, item == null ? 0 : pager.pages.indexOf(item));
                }
            }

        }
        );
        tapContainer.setConfig(config);
        tapContainer.setTapZones(0.5f, 0.5f);
        config.subscribe(new PageBoundListener<SnapItem>() {

            @Override
            public final void onPageBound(PageView<SnapItem> page, SnapItem data) {
                // The previous page is released before the newly bound page becomes active, so
                // this listener leaves only the most recently bound page active.
                if (activeSnapView != null) {
                    activeSnapView.release();
                }
                activeSnapView = (SnapPageView) page;
                activeSnapView.setActive();
                // Binding the end marker means the last snap has been passed, so the screen
                // removes itself from the host after the marker page has been set active.
                if (data == SnapPager.endPage) {
                    host.removeLifecycleContainer(UserSnapViewScreen.this);
                }
            }

        }
        );
        // Loading starts last, so the first page list delivered finds the config and the bind
        // listener already in place.
        pager.load(sn, false);
    }

    private final SnapPageView.OnContentPlayFinishedListener contentPlayListener = new SnapPageView.OnContentPlayFinishedListener() {

        @Override
        public final void onContentPlayFinished() {
            tapContainer.goToNext();
        }

    }
    ;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN pauses the active page, and ACTION_UP or ACTION_CANCEL resumes it. Every
        // event is still passed to the superclass, so taps keep reaching the container.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (activeSnapView != null) {
                activeSnapView.pausePlayback();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL || ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (activeSnapView != null) {
                activeSnapView.resumePlayback();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onDetach() {
        // Clearing the field after unregistering makes a repeated detach skip this step.
        if (listener != null) {
            listener.unregister();
            listener = null;
        }
        super.onDetach();
    }

    @Override
    protected final boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The host activity is told each time this screen resumes, and onPause tells it each time
        // the screen pauses.
        this.getActivity().onSnapScreenResumed();
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.getActivity().onSnapScreenPaused();
    }

}
