/*
 * Concrete admin screen, built through create(). The constructor fills profileManager and
 * controller, and create() then inflates list_with_search_screen into the view. The view-changed
 * callback binds recyclerView, searchHeader and the back button, then runs afterViews() and
 * init(). While registering, the constructor swaps in this screen's own notifier and restores the
 * previous one afterwards, so the registration applies only to this instance.
 */
package ru.pelraro.woof.profile.groupchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.widget.SearchHeader;

@SuppressLint("ViewConstructor")
public final class AdminListScreen_ extends AdminListScreen implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private AdminListScreen_(Context context, UiContact contact) {
        super(context, contact);
        // The registration below goes to viewNotifier, which only this instance fires, from
        // onFinishInflate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = SingletonProfileStore.getInstance(getContext());
        final Context beanContext = getContext();
        AndroidMembersListController membersController;
        // Depending on a_2.Ay(), the controller is built either directly or inside a Callable
        // passed to f.e. Each path calls create() and then afterInject_() on the new instance.
        if (org.androidannotations.api.a_2.Ay()) {
            membersController = AndroidMembersListController.create(beanContext);
            membersController.afterInject_();
        } else {
            membersController = org.androidannotations.api.f.e(new Callable<AndroidMembersListController>() {
                @Override
                public final AndroidMembersListController call() {
                    AndroidMembersListController instance = AndroidMembersListController.create(beanContext);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        controller = membersController;
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AdminListScreen create(Context context, UiContact contact) {
        AdminListScreen_ screen = new AdminListScreen_(context, contact);
        // The screen is built in code rather than from XML, so this call is what inflates the
        // layout, fills the view fields and triggers init().
        screen.onFinishInflate();
        return screen;
    }

    @Override
    public final void onFinishInflate() {
        // The flag keeps a second onFinishInflate from inflating the layout twice and rerunning
        // init().
        if (!viewInflated) {
            viewInflated = true;
            inflate(getContext(), R.layout.list_with_search_screen, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        searchHeader = ((SearchHeader) hasViews.internalFindViewById(R.id.header));
        View view = hasViews.internalFindViewById(R.id.back_button);
        // back_button may be missing from the layout, so its click handler is set only when the
        // view is found.
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    goBack();
                }
            });
        }
        afterViews();
        // Runs after the fields above are assigned, because init() reads searchHeader and
        // recyclerView.
        init();
    }
}
