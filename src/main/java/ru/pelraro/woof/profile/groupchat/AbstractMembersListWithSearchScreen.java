/*
 * Base screen for a searchable list of group chat members. Subclasses supply the title, the
 * adapter, the controller setup and the query handling, and init() wires these into the search
 * header and the RecyclerView. A subclass must assign recyclerView, searchHeader and
 * profileManager before init() runs. init() calls setUpController() before createAdapter(), so a
 * subclass can build its adapter while setting up the controller. A back press first goes to the
 * search header and only then to the parent screen.
 */
package ru.pelraro.woof.profile.groupchat;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import life.o.ContainerHost;

import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.profile.ProfileScreen_;
import ru.pelraro.woof.screen.KeyboardHeightScreen;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.ResourceUtils;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.util.statusbar.StatusBarConfig;
import ru.pelraro.woof.widget.SearchHeader;

public abstract class AbstractMembersListWithSearchScreen extends KeyboardHeightScreen {

    RecyclerView recyclerView;
    SearchHeader searchHeader;
    ProfileStore profileManager;

    /**
     * The context passed to the constructor must implement ContainerHost, or the cast throws
     * ClassCastException. The host adds and removes screens on behalf of this one.
     */
    protected final ContainerHost host;

    public AbstractMembersListWithSearchScreen(Context context) {
        super(context);
        host = ((ContainerHost) context);
    }

    final void init() {
        // Runs first so that the controller is ready before createAdapter() and the query listener
        // use it.
        setUpController();
        // Shift the search header below the status bar
        final int statusBarHeight = ResourceUtils.getDimenPixelSize(getContext(), "status_bar_height");
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) searchHeader.getLayoutParams();
        // The layout's own top margin is kept and the status bar height is added to it. For
        // example, 8 px from the layout plus a 24 px status bar gives 32 px. Calling init() a
        // second time would add the height again.
        lp.setMargins(lp.leftMargin, statusBarHeight + lp.topMargin, lp.rightMargin, lp.bottomMargin);
        searchHeader.requestLayout();

        searchHeader.setTitleText(getTitleResId());
        searchHeader.setListener(new SearchHeader.SearchListener() {
            @Override
            public final void onQueryChanged(String query) {
                onSearchQueryChanged(query);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(createAdapter());
        // The scroll listener is added after the adapter is set; only the change to the dragging
        // state does anything.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Check if user started scrolling list and hide keyboard
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ViewUtils.hideSoftKeyboard(searchHeader.searchQuery);
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
        });
    }

    final void goBack() {
        host.removeLifecycleContainer(this);
    }

    protected abstract int getTitleResId();

    protected abstract void onSearchQueryChanged(String query);

    protected abstract void setUpController();

    protected abstract RecyclerView.Adapter<?> createAdapter();

    protected final void openMember(GroupMember member) {
        Profile profile = profileManager.getProfile();
        // The member is matched against the signed-in login by its sn. When no profile is loaded,
        // every member takes the else branch.
        if (profile != null && profile.credentials.getLogin().equals(member.sn)) {
            host.addScreen(ProfileScreen_.create(getContext()), false);
        } else {
            host.removeContact(member);
        }
    }

    /* ================ */
    /* === KEYBOARD === */
    /* ================ */
    @Override
    public final boolean onBackPressed() {
        // If toggleSearch() returns true the press is consumed, so the parent handler runs only
        // when it returns false.
        return searchHeader.toggleSearch() || super.onBackPressed();
    }

    @Override
    protected StatusBarConfig getStatusBarConfig() {
        return StatusBarConfig.SEARCH_BAR;
    }
}
