/*
 * Builds the invite screen in code and wires it up. The private constructor registers this view
 * with its own notifier and fetches the SMS launcher. Depending on a_2.Ay(), it gets the presenter
 * either by creating InjectedInviteScreen directly or through f.e with a callable. build then
 * inflates invite_screen, and onViewChanged binds the views and attaches the click handlers. It
 * also pushes the header below the status bar and connects the search box, selection count and
 * list adapter to the presenter.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Locale;

import life.o.R;

import org.androidannotations.api.f;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.invite.SmsLauncherFactory;
import ru.pelraro.woof.screen.invite.InjectedInviteScreen;
import ru.pelraro.woof.screen.invite.InjectedInviteScreenCallable;
import ru.pelraro.woof.screen.invite.InviteScreenParts;
import ru.pelraro.woof.util.ResourceUtils;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.SearchHeader;

public final class InviteScreen_ extends InviteScreen implements HasViews, OnViewChangedListener {
    private boolean _alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Private, so create or build is the only way in; both run onFinishInflate, which a view made
     * in code would not otherwise get.
     */
    private InviteScreen_(Context context) {
        super(context);

        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Context context_ = getContext();
        // Both branches assign presenter before build inflates the layout, which onViewChanged
        // needs because it calls presenter.init and reads presenter.adapter.
        if (org.androidannotations.api.a_2.Ay()) {
            InjectedInviteScreen instance = InjectedInviteScreen.create(context_);
            instance.afterInject_();
            presenter = instance;
        } else {
            presenter = (InviteScreenParts) f.e(new InjectedInviteScreenCallable(context_));
        }
        smsLauncher = SmsLauncherFactory.getInstance(getContext());
        // Restoring the previous notifier keeps this registration out of whatever inflation was
        // active around the constructor.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static InviteScreen create(Context context) {
        return build(context);
    }

    public static InviteScreen build(Context context) {
        InviteScreen_ instance = new InviteScreen_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!_alreadyInflated_) {
            _alreadyInflated_ = true;
            inflate(getContext(), R.layout.invite_screen, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        inviteButton = (Button) hasViews.internalFindViewById(R.id.invite_button);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.send_to_list);
        searchHeader = (SearchHeader) hasViews.internalFindViewById(R.id.header);
        if (inviteButton != null) {
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendInvites();
                }
            });
        }
        View view_back_button = hasViews.internalFindViewById(R.id.back_button);
        if (view_back_button != null) {
            view_back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back removes this screen through the router directly instead of calling
                    // onBackPressed, so an open search is not closed first.
                    InviteScreen_.this.router.removeLifecycleContainer(InviteScreen_.this);
                }
            });
        }
        // Called after inviteButton is bound, because onKeyboardHeightChanged moves that button.
        setupKeyboardListener();
        int statusBarHeight = ResourceUtils.getDimenPixelSize(getContext(), "status_bar_height");
        ViewGroup.MarginLayoutParams searchHeaderParams = (ViewGroup.MarginLayoutParams) searchHeader.getLayoutParams();
        // Adds the status bar height to the header's own top margin and keeps the other margins,
        // so a 16 px margin with a 72 px status bar gives 88 px.
        searchHeaderParams.setMargins(searchHeaderParams.leftMargin, statusBarHeight + searchHeaderParams.topMargin, searchHeaderParams.rightMargin, searchHeaderParams.bottomMargin);
        searchHeader.requestLayout();
        searchHeader.setTitleText(R.string.search_invite);
        searchHeader.setListener(new SearchHeader.SearchListener() {
            @Override
            public void onQueryChanged(String query) {
                // Queries are trimmed and lower-cased with the default locale before the search,
                // so ' ABC ' searches for 'abc'.
                presenter.search(query.trim().toLowerCase(Locale.getDefault()));
            }
        });
        presenter.init(new InviteScreenParts.CountListener() {
            @Override
            public void onCountChanged(int size) {
                // With no checked contacts the button is disabled and shows the search_invite
                // text. With any, it is enabled and shows invite_count formatted with the count.
                inviteButton.setEnabled(size > 0);
                if (size > 0) {
                    inviteButton.setText(getResources().getString(R.string.invite_count, size));
                } else {
                    inviteButton.setText(R.string.search_invite);
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(presenter.adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden only when a drag starts, so flings and settling scrolls
                // leave it alone.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ViewUtils.hideSoftKeyboard(searchHeader.searchQuery);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }
}
