/*
 * Concrete member list screen, built through create(). The constructor fills profileManager,
 * memberManager and the list controller, and create() inflates list_with_search_screen. The
 * view-changed callback binds searchHeader, recyclerView and the back button, then runs init()
 * followed by afterViews(). The constructor wraps the listener registration in a swap to this
 * screen's own notifier and restores the previous notifier afterwards, so only this instance is
 * notified.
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

import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.widget.SearchHeader;

@SuppressLint("ViewConstructor")
public final class MemberListScreen_ extends MemberListScreen implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private MemberListScreen_(Context context, UiContact contact) {
        super(context, contact);
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = SingletonProfileStore.getInstance(getContext());
        memberManager = ContactsControllerImpl.getInstance(getContext());
        final Context beanContext = getContext();
        MemberListScreenBuilder listController;
        // Both branches produce a MemberListScreenBuilder that has already run afterInject_.
        if (org.androidannotations.api.a_2.Ay()) {
            // When a_2.Ay() returns true, the builder is created directly on the calling thread;
            // otherwise creation goes through f.e with a Callable.
            listController = MemberListScreenBuilder.create(beanContext);
            listController.afterInject_();
        } else {
            listController = org.androidannotations.api.f.e(new Callable<MemberListScreenBuilder>() {
                @Override
                public final MemberListScreenBuilder call() {
                    MemberListScreenBuilder instance = MemberListScreenBuilder.create(beanContext);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        controller = listController;
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MemberListScreen create(Context context, UiContact contact) {
        MemberListScreen_ screen = new MemberListScreen_(context, contact);
        // The screen is built in code, so this call does the inflation. Without it the view fields
        // stay null and init() never runs.
        screen.onFinishInflate();
        return screen;
    }

    @Override
    public final void onFinishInflate() {
        // The flag stops a second onFinishInflate from inflating the layout again.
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
        searchHeader = ((SearchHeader) hasViews.internalFindViewById(R.id.header));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        View view = hasViews.internalFindViewById(R.id.back_button);
        // The back button is optional in the layout, so the click handler is attached only when it
        // exists.
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    goBack();
                }
            });
        }
        // init() reads searchHeader and recyclerView, which are assigned just above.
        init();
        afterViews();
    }
}
