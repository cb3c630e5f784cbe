/*
 * Concrete ignore-list screen. The constructor sets ignoreController and protoController while its
 * own view notifier is active. create then inflates the layout, which calls onViewChanged to find
 * the views, hook up the back button, run setupViews and run init. setIgnoreList and
 * showErrorState post the base work to a main-thread handler, so the response callbacks may come
 * from any thread.
 */
package ru.pelraro.woof.profile.ignorelist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Collection;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.dao.UiContact;

public final class IgnoreListScreen_ extends IgnoreListScreen implements HasViews, OnViewChangedListener {
    /**
     * Ensures the layout is inflated only once, even if onFinishInflate is called again.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewChangeNotifier = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private IgnoreListScreen_(Context context) {
        super(context);
        // Makes this screen's notifier current so registerOnViewChangedListener registers with it;
        // the previous notifier is restored below.
        OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(viewChangeNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        ignoreController = ContactsControllerImpl.getInstance(getContext());
        protoController = WimController.getInstanceAsync(getContext());
        OnViewChangedNotifier.replaceNotifier(scope);
    }

    public static IgnoreListScreen create(Context context) {
        IgnoreListScreen_ instance_ = new IgnoreListScreen_(context);
        // Calls onFinishInflate directly, because a screen made by create is not inflated from
        // XML.
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.ignore_list_screen, this);
            // Triggers onViewChanged, and through it init, after the controllers set in the
            // constructor are in place.
            viewChangeNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews finder) {
        titleView = (TextView) finder.internalFindViewById(R.id.title);
        listView = (RecyclerView) finder.internalFindViewById(R.id.list);
        progressView = finder.internalFindViewById(R.id.progress);
        errorView = finder.internalFindViewById(R.id.error);
        View view_back = finder.internalFindViewById(R.id.back);
        // The layout may have no back view; in that case no click handler is set.
        if (view_back != null) {
            view_back.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View p0) {
                    IgnoreListScreen_.this.goBack();
                }
            });
        }
        // Runs setupViews before init, so the list view is ready before data arrives.
        setupViews();
        init();
    }

    @Override
    public final void setIgnoreList(final Collection<UiContact> contacts) {
        // Always posts, even from the main thread, so the update runs after the current message.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                IgnoreListScreen_.super.setIgnoreList(contacts);
            }
        });
    }

    @Override
    public final void showErrorState() {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                IgnoreListScreen_.super.showErrorState();
            }
        });
    }
}
