/*
 * Concrete search screen that supplies SearchScreen's collaborators and views. The constructor
 * fills the adapters and controllers. create() then calls onFinishInflate, which inflates the
 * layout once and notifies viewBinder; that triggers onViewChanged, which binds views and
 * listeners and then runs setupSearchSections and postViewInit. So every injected field is set
 * before view code reads it. The overrides of showResults and setPhoneContacts post their work to
 * the main thread, and loadPhoneContacts may run the load inside a Callable.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import life.o.R;

import ru.pelraro.woof.chatjoin.PublicChatJoinerImpl;
import ru.pelraro.woof.controller.contacts.BackgroundContactsLoader;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.invite.SmsLauncherFactory;
import ru.pelraro.woof.search.SearchControllerFactory;
import ru.pelraro.woof.search.SearchControllerFactory_CallableImpl;
import ru.pelraro.woof.search.lookup.ContactEntry;
import ru.pelraro.woof.search.lookup.SearchResults;
import ru.pelraro.woof.util.ContactsProvider;

public final class SearchScreen_ extends SearchScreen
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Guards onFinishInflate so the layout is inflated and bound at most once.
     */
    private boolean layoutInflated = false;
    /**
     * Notifier that this screen registers with; calling notifyViewChanged on it drives
     * onViewChanged.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewBinder = new org.androidannotations.api.view.OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SearchScreen_(Context context) {
        super(context);
        // viewBinder becomes the current notifier so the registration below goes to it; the saved
        // previous notifier is put back at the end of the constructor.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewBinder);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);

        // Read from resources in pixels, for the scroll-dependent input elevation.
        inputElevation = getContext().getResources().getDimensionPixelSize(R.dimen.search_input_elevation);

        Context creationContext = getContext();
        if (org.androidannotations.api.a_2.Ay()) {
            groupsAdapter = SearchResultsAdapter_.create(creationContext);
        } else {
            groupsAdapter = (SearchResultsAdapter_) org.androidannotations.api.f.e(
                    new SearchResultsAdapterCallable(creationContext));
        }

        this.phoneInviter = SmsLauncherFactory.getInstance(getContext());
        this.publicChatJoiner = PublicChatJoinerImpl.getInstance_(getContext());

        final Context creationContext2 = getContext();
        if (org.androidannotations.api.a_2.Ay()) {
            contactsAdapter = ContactSearchAdapter.create(creationContext2);
        } else {
            contactsAdapter = (ContactSearchAdapter) org.androidannotations.api.f.e(new Callable() {
                @Override
                public ContactSearchAdapter call() {
                    return ContactSearchAdapter.create(creationContext2);
                }
            });
        }

        // In the direct branch, searchController is created and then afterInject_ runs before
        // anything else uses it.
        Context creationContext3 = getContext();
        if (org.androidannotations.api.a_2.Ay()) {
            searchController = SearchControllerFactory.createInstance(creationContext3);
            ((SearchControllerFactory) searchController).afterInject_();
        } else {
            searchController = org.androidannotations.api.f.e(new SearchControllerFactory_CallableImpl(creationContext3));
        }

        this.contactLoader = ContactsComponent.getInstance(getContext());
        this.contactController = ContactsControllerImpl.getInstance(getContext());

        // As with searchController, the direct branch calls afterInject_ on the new people adapter
        // right after creating it.
        Context creationContext4 = getContext();
        if (org.androidannotations.api.a_2.Ay()) {
            peopleAdapter = SearchResultsPresenter_.create(creationContext4);
            ((SearchResultsPresenter_) peopleAdapter).afterInject_();
        } else {
            peopleAdapter = (SearchResultsPresenter_) org.androidannotations.api.f.e(new SearchResultsPresenterCallable(creationContext4));
        }

        this.phoneContactsProvider = BackgroundContactsLoader.getInstance(getContext());
        this.resourcePool = ContactsProvider.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The constructor is private, so this is the way to build the screen. Calling onFinishInflate
     * here binds views and runs setup before the instance is returned.
     */
    public static SearchScreen create(Context context) {
        SearchScreen_ instance = new SearchScreen_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!layoutInflated) {
            layoutInflated = true;
            // Inflates the search layout into this view; the notify call that follows triggers
            // onViewChanged.
            inflate(getContext(), R.layout.search_screen, this);
            viewBinder.notifyViewChanged(this);
        }
        // The superclass hook still runs on every call, even when inflation is skipped.
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException where the caller
        // assigns it.
        return (T) findViewById(id);
    }

    /**
     * Binds the four view fields by id and attaches cancel, editor and text-change listeners when
     * their views exist. Only after that does it build sections and run postViewInit, both of
     * which need those views.
     */
    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        inputContainer = hasViews.internalFindViewById(R.id.input_container);
        searchInput = (EditText) hasViews.internalFindViewById(R.id.search_query);
        resultList = (RecyclerView) hasViews.internalFindViewById(R.id.search_result);
        searchIcon = (ImageView) hasViews.internalFindViewById(R.id.search_icon);

        View cancelView = hasViews.internalFindViewById(R.id.search_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SearchScreen_.this.close();
                }
            });
        }
        if (searchInput != null) {
            searchInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    return SearchScreen_.this.onEditorAction(textView, actionId, keyEvent);
                }
            });
        }

        // Looks up the same search_query view again, as a TextView, to attach the text watcher.
        TextView textView = (TextView) hasViews.internalFindViewById(R.id.search_query);
        if (textView != null) {
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
                }

                @Override
                public final void afterTextChanged(Editable s) {
                    // The TextView argument is passed as null; SearchScreen.afterTextChanged reads
                    // searchInput instead.
                    SearchScreen_.this.afterTextChanged(null, s);
                }
            });
        }

        setupSearchSections();
        postViewInit();
    }

    /**
     * Results may arrive on any thread, so the merge into the adapters is posted to the main
     * thread; batches are merged in the order they were posted.
     */
    @Override
    public final void showResults(final int sectionType, final SearchResults results) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                SearchScreen_.super.showResults(sectionType, results);
            }
        });
    }

    @Override
    public final void setPhoneContacts(final List<ContactEntry> phoneContacts) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                SearchScreen_.super.setPhoneContacts(phoneContacts);
            }
        });
    }

    /**
     * Runs the load either here or inside the Callable handed to a_2.a, depending on a_2.ai.
     * Either way the list reaches setPhoneContacts, which posts it to the main thread.
     */
    @Override
    public final void loadPhoneContacts() {
        if (org.androidannotations.api.a_2.ai("", "SHORT_TASK")) {
            super.loadPhoneContacts();
        } else {
            org.androidannotations.api.a_2.a(
                    new org.androidannotations.api.a_2.b_2(new Callable() {
                        @Override
                        public final Object call() {
                            SearchScreen_.super.loadPhoneContacts();
                            // The Callable has no result to give, so it returns null.
                            return null;
                        }
                    }, "", 0, "", "SHORT_TASK", true));
        }
    }
}
