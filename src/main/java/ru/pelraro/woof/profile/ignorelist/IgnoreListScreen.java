/*
 * Shows the user's ignore list. init loads it once through requestPermitDeny, or reuses a list
 * restored from saved state. The response is turned into IgnoredContact items (screen name plus
 * friendly name) and placed in the ObservableContactList behind the adapter. Tapping unblock on a
 * row calls deleteContact and switches the row to progress. The remove listener, registered from
 * onStart to onStop, then drops the row or, on failure, returns it to idle and shows a toast. The
 * loaded list survives instance-state saves as a Serializable ArrayList.
 */
package ru.pelraro.woof.profile.ignorelist;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.robusto.GetPermitDenyResponse;
import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.adapter.ViewBinderAdapter;
import ru.pelraro.woof.adapter.AdapterBuilder2;
import ru.pelraro.woof.adapter.IdentifiedDataSourceBase;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ObservableContactList;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.profile.contactlist.ListScreen;

@SuppressWarnings("WeakerAccess")
public class IgnoreListScreen extends ListScreen<IgnoredContactView> {

    /**
     * Stays null until the first response or a restore; init relies on null to decide whether to
     * fetch.
     */
    private List<UiContact> ignoredContacts;
    Subscription ignoreListener;

    ContactsController ignoreController;
    ProtoClient protoController;

    /**
     * The single data source behind the adapter, changed through setItems and removeItem.
     */
    private final ObservableContactList<UiContact> dataSource = new ObservableContactList<>();

    View progressView, errorView;

    public IgnoreListScreen(Context context) {
        super(context);
    }

    final void init() {
        setTitle(R.string.ignore_list_title);
        if (ignoredContacts == null) {
            // The callback holds this screen only weakly; its two hooks end in setIgnoreList or
            // showErrorState, and both hide the progress view.
            protoController.requestPermitDeny(new ResponseCallback(this) {
                @Override
                final void onIgnoreListLoaded(Collection<UiContact> ignoredContacts) {
                    setIgnoreList(ignoredContacts);
                }

                @Override
                final void onError() {
                    showErrorState();
                }
            });
            // Shows progress once the request is sent; setIgnoreList and showErrorState hide it
            // again.
            progressView.setVisibility(VISIBLE);
        } else {
            // A restored list is shown without any network request.
            refreshAdapter();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registered in each onStart and unregistered in onStop, so onStop relies on a prior
        // onStart having set ignoreListener.
        ignoreListener = ignoreController.addRemoveContactListener(new ContactsController.ContactRemoveListener() {
            @Override
            public final void onContactRemoved(UiContact contact) {
                // After a successful unblock the row leaves the data source.
                dataSource.removeItem(contact);
            }

            @Override
            public final void onContactRemoveFailed(UiContact contact) {
                // Finds the visible row by key; when the row is not on screen only the toast
                // appears.
                IgnoredContactView view = IgnoreListScreen.this.findItemView(contact.getKey());
                if (view != null) {
                    view.setMode(IgnoredContactView.Mode.IDLE);
                }
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public final void onStop() {
        super.onStop();
        ignoreListener.unregister();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState result = new SavedState(super.onSaveInstanceState());
        // Saves a copy of the loaded list.
        result.ignoredList = new ArrayList<>(ignoredContacts);
        return result;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state type goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState saved = (SavedState) state;
            super.onRestoreInstanceState(saved.getSuperState());
            // init later shows this restored list without fetching.
            ignoredContacts = new ArrayList<>(saved.ignoredList);
        }
    }

    private void refreshAdapter() {
        // Builds a fresh list on each call, so the data source never holds ignoredContacts itself.
        List<UiContact> toSet = new ArrayList<>();
        for (UiContact contact : ignoredContacts) {
            toSet.add(contact);
        }
        dataSource.setItems(toSet);
    }

    void setIgnoreList(Collection<UiContact> ignoredContacts) {
        progressView.setVisibility(GONE);
        // Copies the incoming collection into a list this screen owns.
        this.ignoredContacts = new ArrayList<>(ignoredContacts);
        refreshAdapter();
    }

    void showErrorState() {
        progressView.setVisibility(GONE);
        // Hides the list and the progress view so that only the error view is visible.
        listView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        AdapterBuilder2 builder = new AdapterBuilder2();
        // Ids come from UiContact.getId, which backs the stable ids set below; every item uses
        // view type 0.
        builder.source = new IdentifiedDataSourceBase(dataSource) {
            @Override
            public final long getItemId(Object item) {
                return ((UiContact) item).getId();
            }

            @Override
            public final int getItemViewType(Object item) {
                return 0;
            }
        };
        builder.viewFactories.append(0, new ViewFactory() {
            @Override
            public final View createView(ViewGroup parent) {
                IgnoredContactView view = IgnoredContactView_.build(parent.getContext());
                // The listener reads the contact bound at tap time, so a recycled row acts on its
                // current item.
                view.setClickListener(new UnblockListener() {
                    @Override
                    public final void onUnblock(IgnoredContactView view) {
                        final UiContact contact = (UiContact) view.getBoundData();
                        ignoreController.deleteContact(contact);
                        // Switches to progress right after the request; the remove listener later
                        // removes or resets the row, and bindContact derives the mode from
                        // isRemovingContact on rebind.
                        view.setMode(IgnoredContactView.Mode.PROGRESS);
                    }
                });
                return view;
            }
        });
        ItemDecorator decorator = new ItemDecorator();
        builder.binder = new ViewBinderAdapter(builder, decorator);
        RecyclerView.Adapter adapter = new AdapterBuilder2.BoundAdapter<>(builder.source,
                builder.viewFactories.clone(), builder.binder);
        adapter.setHasStableIds(true);
        return adapter;
    }

    /**
     * Ignore-list item made from the server response; it is Serializable so it can go into
     * SavedState, and its sort key is always empty.
     */
    private static final class IgnoredContact extends UiContact implements Serializable {
        private final String screenName;
        private final String name;

        private IgnoredContact(String screenName, String name) {
            this.screenName = screenName;
            this.name = name;
        }

        @Override
        public final String getKey() {
            return screenName;
        }

        @Override
        public final String getName() {
            return name;
        }

        @Override
        public final String getSortKey() {
            return "";
        }
    }

    private static class SavedState extends BaseSavedState {
        /**
         * Written with writeSerializable, so every item in the list must be Serializable, as
         * IgnoredContact is.
         */
        private ArrayList<UiContact> ignoredList = new ArrayList<>();

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSerializable(ignoredList);
        }

        @SuppressWarnings("unchecked")
        public SavedState(Parcel in) {
            super(in);
            // Reads back exactly what writeToParcel wrote, after the superclass's own state.
            ignoredList = (ArrayList<UiContact>) in.readSerializable();
        }

        /**
         * Parcelable requires this creator to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    // Holds the screen weakly so a pending request does not keep it alive
    private abstract static class ResponseCallback implements ProtoClient.ProtoCallback {
        private final WeakReference<IgnoreListScreen> screenRef;

        ResponseCallback(IgnoreListScreen screen) {
            screenRef = new WeakReference<>(screen);
        }

        @Override
        public final void onResponse(WimResponse response) {
            // The cast assumes this callback is only used with requestPermitDeny.
            GetPermitDenyResponse permitDenyResponse = (GetPermitDenyResponse) response;
            // If the screen has already been collected, the response is dropped.
            if (screenRef.get() != null) {
                // Maps each trimmed screen name to its friendly name; if two persons share a
                // trimmed name, the later one wins.
                Map<String, String> trimmed2friendly = new HashMap<>();
                for (Person person : permitDenyResponse.persons) {
                    trimmed2friendly.put(person.getTrimmedSn(), person.friendly);
                }
                List<UiContact> ignoredContacts = new ArrayList<>();
                for (String ignored : permitDenyResponse.ignores) {
                    String friendly = trimmed2friendly.get(ignored);
                    // A missing name is reported and replaced by "", so the entry still appears;
                    // for example ignores ["x"] with no person "x" gives IgnoredContact("x", "").
                    if (friendly == null) {
                        ErrorReporter.report(new IllegalStateException("Missing name for ignored contact"));
                        friendly = "";
                    }
                    ignoredContacts.add(new IgnoredContact(ignored, friendly));
                }
                onIgnoreListLoaded(ignoredContacts);
            }
        }

        @Override
        public final void onError2() {
            // Errors are also dropped once the screen is gone.
            if (screenRef.get() != null) {
                onError();
            }
        }

        abstract void onIgnoreListLoaded(Collection<UiContact> ignoredContacts);

        abstract void onError();

    }
}
