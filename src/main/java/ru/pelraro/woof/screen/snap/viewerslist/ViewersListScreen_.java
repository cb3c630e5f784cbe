/*
 * Creates a ViewersListScreen for a snap id, supplies its contacts and protocol controllers,
 * inflates the list layout once and binds its views by id. Binding also wires the back button to
 * goBack, sets up the list, starts the viewer request and shows the progress view. setViewersList
 * and showError are overridden to post the inherited versions to the main looper, so those view
 * changes run on the main thread whichever thread calls them.
 */
package ru.pelraro.woof.screen.snap.viewerslist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.dao.UiContact;

@SuppressLint("ViewConstructor")
public final class ViewersListScreen_ extends ViewersListScreen
        implements HasViews, OnViewChangedListener {
    private boolean initialized = false;
    private final OnViewChangedNotifier notifier =
            new OnViewChangedNotifier();

    private ViewersListScreen_(Context context, long snapId) {
        super(context, snapId);
        init_();
    }

    /**
     * Both controllers are assigned while this instance's notifier is current, then the previous
     * notifier is put back.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactController = ContactsControllerImpl.getInstance(getContext());
        protoController = WimController.getInstanceAsync(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // Inflation and view binding happen on the first call only; later calls go straight to the
        // superclass.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.snap_viewers_list, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public static ViewersListScreen build(Context context, long snapId) {
        ViewersListScreen_ instance = new ViewersListScreen_(context, snapId);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (RecyclerView) hasViews.internalFindViewById(R.id.list);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        errorView = hasViews.internalFindViewById(R.id.error);
        progressView = hasViews.internalFindViewById(R.id.progress);
        backButton = (ImageView) hasViews.internalFindViewById(R.id.back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewersListScreen_.this.goBack();
                }
            });
        }
        // Views are bound before loadViewers, so the response hooks find listView, progressView
        // and errorView already set. When this runs on the main thread, a posted setViewersList or
        // showError cannot run before the next line shows the progress view. The result's hiding
        // of that view therefore comes afterwards.
        setupViews();
        backButton.setImageResource(R.drawable.ic_arrow_back_down);
        loadViewers();
        progressView.setVisibility(VISIBLE);
    }

    /**
     * Created as a field initializer, so it exists before init_ runs and before any response can
     * arrive.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setViewersList(final Collection<UiContact> viewersList) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewersListScreen_.super.setViewersList(viewersList);
            }
        });
    }

    @Override
    public void showError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewersListScreen_.super.showError();
            }
        });
    }
}
