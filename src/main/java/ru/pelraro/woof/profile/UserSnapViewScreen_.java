/*
 * Creates a UserSnapViewScreen bound to its layout. The constructor's init_ registers this screen
 * with its own view-change notifier and builds a MainThreadSnapPager as its pager. create then
 * inflates self_snap_viewer_screen and fires onViewChanged, which looks up the tap container. As a
 * result, both the pager and the container exist before the screen is returned.
 */
package ru.pelraro.woof.profile;

import android.view.View;

import android.content.Context;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.pager.TapPageContainerView;

public final class UserSnapViewScreen_
    extends UserSnapViewScreen
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private UserSnapViewScreen_(Context context) {
        super(context);
        init_();
    }

    public static UserSnapViewScreen create(Context context) {
        UserSnapViewScreen_ instance = new UserSnapViewScreen_(context);
        // Inflates at once, so tapContainer is set before onAttach can use it.
        instance.onFinishInflate();
        return instance;
    }

    // the layout is inflated only on the first call
    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.self_snap_viewer_screen, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener registration goes to this screen's own notifier, and the previous notifier
        // is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // MainThreadSnapPager.create returns a pager on which afterInject_ has already run.
        pager = MainThreadSnapPager.create(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // onAttach uses tapContainer without a null check, so the layout must contain this id.
        this.tapContainer = (TapPageContainerView) hasViews.internalFindViewById(R.id.self_snap_viewer_screen_tap_container);
    }

}
