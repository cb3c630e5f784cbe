/*
 * Shows who viewed one snap. It requests the viewer list for snapId, turns each returned person
 * into a UiContact and feeds them to an observable list that backs the RecyclerView adapter. Each
 * row is a ViewerContactView whose add button asks ContactsController to add that contact, and
 * item taps go to clickHandler. Between onStart and onStop the screen listens for failed adds so
 * it can reset the affected row and show a toast. Responses go through a callback that holds the
 * screen weakly and drops results once the screen is gone.
 */
package ru.pelraro.woof.screen.snap.viewerslist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.robusto.GetSnapViewersResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.methods.GetSnapViewers;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.adapter.ObservableContactList;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.profile.contactlist.ListScreen;
import ru.pelraro.util.ErrorReporter;

@SuppressLint("ViewConstructor")
public class ViewersListScreen extends ListScreen<ViewerContactView> {

    ProtoClient protoController;
    ContactsController contactController;
    View errorView;
    View progressView;
    ImageView backButton;
    final long snapId;
    private Subscription listenerRegistration;

    /**
     * Hides both progress and list so only the error view remains; reached when the viewer request
     * ends through onFinished.
     */
    void showError() {
        progressView.setVisibility(GONE);
        listView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    /**
     * Serves as the adapter source built in getAdapter, so calling setItems here is what fills the
     * list.
     */
    private final ObservableContactList<UiContact> viewersDataSet = new ObservableContactList<>();

    public ViewersListScreen(final Context context, final long snapId) {
        super(context);
        this.snapId = snapId;
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        final ViewerActionListener actionListener = new ViewerActionListener() {
            @Override
            public void onAddClick(final ViewerContactView v) {
                // The row goes straight to PROGRESS, without waiting for the controller. The
                // ContactsController.ContactAddListener below resets it to ADD on failure. On
                // success nothing changes until the row is bound again.
                final UiContact contact = (UiContact) v.getBoundData();
                contactController.addContact(ContactAddInfo.fromSn(contact.getKey()));
                v.setMode(ViewerContactView.Mode.PROGRESS);
            }

            @Override
            public void onItemClick(final ViewerContactView v) {
                final UiContact contact = (UiContact) v.getBoundData();
                // Rows with no bound data ignore taps.
                if (contact != null) {
                    clickHandler.handleClick(contact);
                }
            }
        };
        final AdapterBuilder adapterBuilder = new AdapterBuilder();
        final AdapterBuilder.ItemBuilder<ViewerContactView, UiContact> builder = adapterBuilder.builder();
        builder.source = viewersDataSet;
        // Ids come from each contact's getId, and every item reports view type 0, the only type a
        // factory is registered for below.
        builder.identifier = new ItemIdProvider<UiContact>() {
            @Override
            public long getItemId(final UiContact item) {
                return item.getId();
            }

            @Override
            public int getItemViewType(final UiContact item) {
                return 0;
            }
        };
        return builder.addDecoratedFactory(0, new ViewFactory() {
            @Override
            public View createView(final ViewGroup parent) {
                // Every created row gets the same actionListener, so add and item clicks from all
                // rows reach this screen.
                final ViewerContactView result = ViewerContactView_.build(parent.getContext());
                result.setClickListener(actionListener);
                result.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return result;
            }
        }, new ClickBinder() {
            @Override
            protected void onItemClick(final View view) {
                final ViewerContactView result = (ViewerContactView) view;
                actionListener.onItemClick(result);
            }
        }).setBinder(new ItemDecorator()).attach().build();
    }

    void setViewersList(final Collection<UiContact> viewersList) {
        // The title is formatted from the viewer count; for example, three viewers pass 3 into the
        // snap_views string.
        setTitle(getResources().getString(R.string.snap_views, viewersList.size()));
        progressView.setVisibility(GONE);
        viewersDataSet.setItems(viewersList);
    }

    void loadViewers() {
        // Results arrive through ViewersResponseCallback, which calls onLoaded or onError only
        // while its weakly held screen is still reachable.
        protoController.robustoClient.sendRequest(new GetSnapViewers(snapId),
                new ViewersResponseCallback(this) {
                    @Override
                    void onLoaded(Collection<UiContact> list) {
                        ViewersListScreen.this.setViewersList(list);
                    }

                    @Override
                    void onError() {
                        ViewersListScreen.this.showError();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration here is paired with removal in onStop, so add events reach the screen only
        // while it is started.
        createViewerListeners();
    }

    private void createViewerListeners() {
        listenerRegistration = contactController.addAddContactListener(new ContactsController.ContactAddListener() {
            @Override
            public void onContactAdded(final ContactAddInfo info) {

            }

            @Override
            public void onContactAddFailed(final ContactAddInfo info) {
                // The row is looked up by screen name. If no row is found, only the toast is
                // shown.
                final ViewerContactView viewerView = findItemView(info.sn);
                if (viewerView != null) {
                    viewerView.setMode(ViewerContactView.Mode.ADD);
                }
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        removeViewerListeners();
    }

    private void removeViewerListeners() {
        // Clearing the field makes a repeated stop a no-op.
        if (listenerRegistration != null) {
            listenerRegistration.unregister();
            listenerRegistration = null;
        }
    }

    /**
     * Holds the screen through a WeakReference and turns the raw response into UiContacts before
     * calling onLoaded.
     */
    private abstract static class ViewersResponseCallback implements RobustoCallback {
        private final WeakReference<ViewersListScreen> screenRef;

        private ViewersResponseCallback(final ViewersListScreen screen) {
            screenRef = new WeakReference<>(screen);
        }

        abstract void onError();

        abstract void onLoaded(Collection<UiContact> list);

        @Override
        public final void onFinished(final boolean onCancel) {
            // With the screen still reachable, this goes to onError regardless of onCancel.
            final ViewersListScreen screen = screenRef.get();
            if (screen != null) {
                onError();
            }
        }

        @Override
        public final void onResult(final Object response) {
            final GetSnapViewersResponse result = (GetSnapViewersResponse) response;
            final ViewersListScreen screen = screenRef.get();
            if (screen != null) {
                final List<Person> persons = result.persons;
                // Sized to the person count, since every person yields exactly one viewer.
                final Collection<UiContact> viewers = new ArrayList<>(persons.size());
                for (final Person person : persons) {
                    final String friendly;
                    // A missing name is reported but not fatal: the viewer is kept with an empty
                    // name.
                    if (person.friendly == null) {
                        ErrorReporter.report(new IllegalStateException("Missing name for ignored contact"));
                        friendly = "";
                    } else {
                        friendly = person.friendly;
                    }
                    viewers.add(ContactItem.fromScreenNameAndName(person.getTrimmedSn(), friendly));
                }
                onLoaded(viewers);
            }
        }
    }

    /**
     * Implemented once in getAdapter. ViewerContactView_ calls onAddClick from the add button, and
     * the adapter's ClickBinder calls onItemClick.
     */
    interface ViewerActionListener {
        void onAddClick(ViewerContactView v);

        void onItemClick(ViewerContactView viewerView);
    }
}
