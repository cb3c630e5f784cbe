package ru.pelraro.woof.controller.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.PhoneBookEntity;

/**
 * Mirrors phone-book numbers into PhoneBookEntity rows and uploads the entries whose state is not
 * 0. Only one sync runs at a time.
 */
public class PhoneBookSync {
    Context context;
    public ProtoClient protoClient;
    public ProfileStore profileController;
    public DaoManager contactDatabase;
    /**
     * A request that arrives while syncInProgress is set is recorded here. It is replayed after a
     * successful upload, or preferred over resending on a failed one.
     */
    volatile boolean pendingResync;
    volatile boolean syncInProgress;
    /**
     * Number of consecutive failed uploads allowed before giving up. It is reset to 30 on every
     * success.
     */
    AtomicInteger retryCounter;
    /**
     * null means the next sync rereads the phone book. A list means the next sync only resends
     * these entries.
     */
    private List<PhoneBookEntity> changedEntities;
    private volatile List<PhoneBookEntity> phoneBookEntries;

    public PhoneBookSync() {
        super();
        this.pendingResync = false;
        this.syncInProgress = false;
        this.retryCounter = new AtomicInteger(30);
        this.changedEntities = null;
        this.phoneBookEntries = null;
    }

    public void start() {
        // Entries are loaded before the observer and session listener exist. requestSync ignores
        // calls while phoneBookEntries is still null.
        this.phoneBookEntries = new ArrayList<PhoneBookEntity>(this.contactDatabase.getPhoneBookEntityQueries().findAll());
        this.context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new PhoneBookChangeObserver());
        this.protoClient.addSessionListener(new ProtoClient.SessionListener() {
                @Override
                public void onSessionStarted() {
                    PhoneBookSync.this.requestSync(false);
                }
            });
    }

    void requestSync(final boolean rescan) {
        if (this.phoneBookEntries != null) {
            if (this.syncInProgress) {
                this.pendingResync = true;
            }
            else {
                this.pendingResync = false;
                this.syncInProgress = true;
                this.performSync(rescan);
            }
        }
    }

    void performSync(boolean rescan) {
        // A phone-book change makes any pending list stale, so it is dropped to force a reread.
        if (rescan) {
            this.changedEntities = null;
        }
        // state 0 marks an entry already synced; none such means this is the first upload
        boolean firstUpload;
        if (!Iterators.tryFind(this.phoneBookEntries.iterator(), new Predicate<PhoneBookEntity>() {
                @Override
                public boolean apply(final PhoneBookEntity phoneBookEntity) {
                    return phoneBookEntity.state == 0;
                }
            }).isPresent()) {
            firstUpload = true;
        }
        else {
            firstUpload = false;
        }
        if (this.changedEntities == null) {
            final SparseArray<PhoneBookEntity> sparseArray = new SparseArray<PhoneBookEntity>();
            for (final PhoneBookEntity phoneBookEntity : this.phoneBookEntries) {
                sparseArray.append(phoneBookEntity.contactId, phoneBookEntity);
            }
            final List<PhoneBookEntity> inserted = new ArrayList<PhoneBookEntity>();
            final List<PhoneBookEntity> updated = new ArrayList<PhoneBookEntity>();
            this.changedEntities = new ArrayList<PhoneBookEntity>();
            Cursor query = null;
            try {
                query = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                if (query != null && query.moveToFirst()) {
                    do {
                        final int id = query.getInt(query.getColumnIndex("_id"));
                        final String displayName = query.getString(query.getColumnIndex("display_name"));
                        final String number = query.getString(query.getColumnIndex("data1"));
                        // Rows without a number are skipped. A missing display name falls back to
                        // the number.
                        if (!TextUtils.isEmpty(number)) {
                            String name = displayName;
                            if (TextUtils.isEmpty(displayName)) {
                                name = number;
                            }
                            PhoneBookEntity entity = sparseArray.get(id);
                            if (entity == null) {
                                Log.d("phone_book", "insert: " + id + " - " + name + ": " + number);
                                entity = new PhoneBookEntity(id, number, name);
                                inserted.add(entity);
                                this.phoneBookEntries.add(entity);
                            }
                            else if (TextUtils.equals(entity.phoneNumber, number) && TextUtils.equals(entity.name, name)) {
                                Log.d("phone_book", "equals: " + id + " - " + name + ": " + number);
                            }
                            else {
                                Log.d("phone_book", "update: " + id + " - " + entity.name + " -> " + name + ": " + entity.phoneNumber + " -> " + number);
                                entity.name = name;
                                entity.phoneNumber = number;
                                entity.state = 2;
                                updated.add(entity);
                            }
                            // Unchanged rows still queue if they were never marked synced, such as
                            // rows whose earlier upload failed.
                            if (entity.state != 0) {
                                this.changedEntities.add(entity);
                            }
                        }
                    } while (query.moveToNext());
                }
            }
            catch (SecurityException ex) {
                return;
            }
            catch (Exception ex) {
                ErrorReporter.report(ex);
                return;
            }
            finally {
                if (query != null) {
                    query.close();
                }
            }
            this.applyChanges(inserted, updated, this.changedEntities, firstUpload);
            // Nothing to upload, so the next sync rescans instead of resending an empty list.
            if (this.changedEntities.isEmpty()) {
                this.changedEntities = null;
            }
        }
        else {
            this.sendChanges(this.changedEntities, firstUpload);
        }
    }

    void applyChanges(final List<PhoneBookEntity> inserted, final List<PhoneBookEntity> updated, final List<PhoneBookEntity> changed, final boolean firstUpload) {
        final com.b.a.a.a.a.Table<PhoneBookEntity> phoneBookEntityDao = this.contactDatabase.getPhoneBookEntityDao();
        phoneBookEntityDao.runInTransaction(new Runnable() {
            @Override
            public void run() {
                phoneBookEntityDao.update(updated);
                phoneBookEntityDao.insert(inserted);
            }
        });
        // With nothing to send, the sync finishes here. Otherwise the flag stays set until the
        // upload settles.
        if (changed.isEmpty()) {
            this.syncInProgress = false;
        }
        else {
            this.sendChanges(changed, firstUpload);
        }
    }

    void sendChanges(final List<PhoneBookEntity> entities, final boolean firstUpload) {
        if (this.profileController.getProfile() != null) {
            this.uploadEntities(entities, firstUpload);
        }
    }

    void uploadEntities(final List<PhoneBookEntity> entities, final boolean firstUpload) {
        this.protoClient.uploadPhoneContacts(entities, firstUpload, new ProtoClient.OperationCallback() {
            @Override
            public void onSuccess() {
                PhoneBookSync.this.retryCounter.set(30);
                PhoneBookSync.this.markSynced(entities);
            }

            @Override
            public void onFailure() {
                // Starting from 30, the 30th consecutive failure brings the counter to 0 and ends
                // the sync. Any queued resync is dropped.
                if (PhoneBookSync.this.retryCounter.decrementAndGet() <= 0) {
                    PhoneBookSync.this.syncInProgress = false;
                    PhoneBookSync.this.pendingResync = false;
                }
                else if (PhoneBookSync.this.pendingResync) {
                    PhoneBookSync.this.retrySync();
                }
                else {
                    PhoneBookSync.this.retryUpload(entities, firstUpload);
                }
            }
        });
    }

    void retrySync() {
        this.syncInProgress = false;
        this.requestSync(false);
    }

    void retryUpload(final List<PhoneBookEntity> entities, final boolean firstUpload) {
        this.uploadEntities(entities, firstUpload);
    }

    /**
     * The state is set to 0 and saved before the flag is released, so a queued resync does not
     * re-upload these entries.
     */
    void markSynced(final List<PhoneBookEntity> entities) {
        if (!entities.isEmpty()) {
            final Iterator<PhoneBookEntity> iterator = entities.iterator();
            while (iterator.hasNext()) {
                iterator.next().state = 0;
            }
            this.contactDatabase.getPhoneBookEntityDao().update(entities);
        }
        this.syncInProgress = false;
        if (this.pendingResync) {
            this.requestSync(false);
        }
    }

    /**
     * A ContentObserver with a null Handler gets onChange on a binder thread. Every phone-book
     * change requests a full rescan.
     */
    private final class PhoneBookChangeObserver extends ContentObserver
    {
        public PhoneBookChangeObserver() {
            super(null);
        }

        @Override
        public void onChange(final boolean selfChange) {
            PhoneBookSync.this.requestSync(true);
        }
    }
}
