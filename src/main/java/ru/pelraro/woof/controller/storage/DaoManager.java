package ru.pelraro.woof.controller.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.b.a.a.a.a.b_2$1;
import com.b.a.a.a.a.b_2$2;
import com.b.a.a.a.a.b_2$3;
import com.b.a.a.a.a.e;
import com.b.a.a.a.a.f;
import com.b.a.a.a.a.h;
import com.b.a.a.a.a.i;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.woof.dao.ChatInfo;
import ru.pelraro.woof.dao.ChatInfoQueries;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.HiddenContact;
import ru.pelraro.woof.dao.IgnoredContact;
import ru.pelraro.woof.dao.LiveChatHomeQueries;
import ru.pelraro.woof.dao.Media;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.MediaUploadInfoQueries;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.MessageDataQueries;
import ru.pelraro.woof.dao.Mute;
import ru.pelraro.woof.dao.PhoneBookEntity;
import ru.pelraro.woof.dao.PhoneBookEntityQueries;
import ru.pelraro.woof.dao.PhoneContact;
import ru.pelraro.woof.dao.PhoneNumber;
import ru.pelraro.woof.dao.PhoneNumberQueries;
import ru.pelraro.woof.dao.Recent;
import ru.pelraro.woof.dao.ShowcaseChat;
import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.dao.SnapQueries;
import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.dao.SnapStoryQueries;
import ru.pelraro.woof.dao.SpamReport;
import ru.pelraro.woof.dao.StickerPipe;
import ru.pelraro.woof.dao.UnknownContact;

/**
 * Gives access to the per-entity DAO objects and query objects of the "woof-db" database. The
 * schema is opened and registered lazily, on the first DAO or query request.
 */
public class DaoManager {

    Context context;

    private com.b.a.a.a.a.b_2 database;

    /**
     * Runs only while database is null, so later calls return at once. There is no locking here;
     * SynchronizedDaoManager wraps this call in its own checks.
     */
    void ensureInitialized() {
        if (database == null) {
            database = new com.b.a.a.a.a.b_2(
                    new e(context, "woof-db"), new com.b.a.a.a_2());
            com.b.a.a.a.a.b_2 current = database;
            SQLiteDatabase db = current.Me.hU();
            db.beginTransaction();
            try {
                com.b.a.a.a.a.c schema = current.Md;
                // The schema object refuses a second registration. Registration must therefore
                // happen exactly once per schema, before any lookup.
                if (schema.xd) {
                    throw new IllegalStateException("Already initialized");
                }
                // Each binding is added to three places: the DAO list, the entity-class map read
                // by getDao, and the query map read by getQueries. A class that never passes
                // through here later looks up as null.
                for (f binding : schema.a(db)) {
                    schema.Mj.add(binding.Mm);
                    schema.Ml.put(binding.clazz, binding.Mm);
                    schema.Mk.putAll(Collections.unmodifiableMap(binding.Mn));
                }
                schema.xd = true;
                int version = current.Md.getVersion();
                int dbVersion = db.getVersion();
                // A stored version above the known one cannot be migrated down. The data is
                // discarded instead of being read with a mismatched layout.
                if (dbVersion > version) {
                    // Stored schema is newer than the known one: drop every table and create it again
                    db.beginTransaction();
                    try {
                        for (com.b.a.a.a.a.a_2 table : current.Md.hT()) {
                            SQLiteDatabase tableDatabase = table.LX;
                            table.LW.append("DROP TABLE ");
                            table.LW.append("IF EXISTS ");
                            table.LW.append('\'').append(table.hL()).append('\'');
                            tableDatabase.execSQL(com.b.a.a.a.a.a_2.b(table.LW));
                        }
                        // Recreation runs inside a nested transaction. If it throws, the outer
                        // transaction is not committed and the old tables stay in place.
                        current.onCreate();
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } else if (dbVersion < version) {
                    // Version 0 means a new database file, so every table is created directly at
                    // the current version with no stepwise upgrade.
                    if (dbVersion == 0) {
                        current.onCreate();
                    } else {
                        // Upgrade one version at a time: table and column changes first, then migrations
                        db.beginTransaction();
                        try {
                            List<? extends i> migrations = current.Md.hJ();
                            // Walks every version between stored and target, both ends included on
                            // the target side. For example, stored 3 and target 5 apply version 4
                            // and then version 5.
                            for (int nextVersion = db.getVersion() + 1; nextVersion <= current.Md.getVersion(); nextVersion++) {
                                List<h> steps = new ArrayList<>();
                                for (com.b.a.a.a.a.a_2 table : current.Md.hT()) {
                                    // A table introduced at this version gets one creation step.
                                    // Its columns are skipped because that step already builds
                                    // them.
                                    if (table.LL == nextVersion) {
                                        steps.add(new b_2$1(current, table, nextVersion));
                                        continue;
                                    }
                                    for (com.b.a.a.a.b_2 column : (List<com.b.a.a.a.b_2>) table.hM()) {
                                        if (column.LL == nextVersion) {
                                            steps.add(new b_2$2(current, table, column, nextVersion));
                                        }
                                        // A column can carry both an add version (LL) and a second
                                        // version (LT), so one column may queue two steps for
                                        // different versions.
                                        if (column.LT == nextVersion) {
                                            steps.add(new b_2$3(current, table, column, nextVersion));
                                        }
                                    }
                                }
                                // Table and column steps for a version run before the custom
                                // migrations for that same version. Migrations can therefore rely
                                // on the new layout.
                                for (h step : steps) {
                                    step.hS();
                                }
                                Iterator<? extends i> iterator = migrations.iterator();
                                while (iterator.hasNext()) {
                                    for (h step : iterator.next().a(db, nextVersion)) {
                                        step.hS();
                                    }
                                }
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }
                // The version is written only after all steps have succeeded. Any exception rolls
                // back both the schema changes and the version number, so the next start retries.
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    <T> com.b.a.a.a.a.a_2<T> getDao(final Class<T> daoClass) {
        // Returns null when the class was never registered by a binding.
        ensureInitialized();
        return (com.b.a.a.a.a.a_2<T>) database.Md.Ml.get(daoClass);
    }

    <T> T getQueries(final Class<T> daoClass) {
        ensureInitialized();
        return (T) database.Md.Mk.get(daoClass);
    }

    public com.b.a.a.a.a.a_2<Contact> getContactDao() {
        return getDao(Contact.class);
    }

    public com.b.a.a.a.a.a_2<Recent> getRecentDao() {
        return getDao(Recent.class);
    }

    public com.b.a.a.a.a.a_2<MediaUploadInfo> getMediaUploadInfoDao() {
        return getDao(MediaUploadInfo.class);
    }

    public MediaUploadInfoQueries getMediaUploadInfoQueries() {
        return getQueries(MediaUploadInfoQueries.class);
    }

    public com.b.a.a.a.a.a_2<Snap> getSnapDao() {
        return getDao(Snap.class);
    }

    public SnapQueries getSnapQueries() {
        return getQueries(SnapQueries.class);
    }

    public com.b.a.a.a.a.a_2<SnapStory> getSnapStoryDao() {
        return getDao(SnapStory.class);
    }

    public SnapStoryQueries getSnapStoryQueries() {
        return getQueries(SnapStoryQueries.class);
    }

    public MessageDataQueries getMessageDataQueries() {
        return getQueries(MessageDataQueries.class);
    }

    public com.b.a.a.a.a.a_2<MessageData> getMessageDataDao() {
        return getDao(MessageData.class);
    }

    public com.b.a.a.a.a.a_2<ShowcaseChat> getShowcaseChatDao() {
        return getDao(ShowcaseChat.class);
    }

    public com.b.a.a.a.a.a_2<UnknownContact> getUnknownContactDao() {
        return getDao(UnknownContact.class);
    }

    public LiveChatHomeQueries getLiveChatHomeQueries() {
        return getQueries(LiveChatHomeQueries.class);
    }

    public ChatInfoQueries getChatInfoQueries() {
        return getQueries(ChatInfoQueries.class);
    }

    public com.b.a.a.a.a.a_2<ChatInfo> getChatInfoDao() {
        return getDao(ChatInfo.class);
    }

    public com.b.a.a.a.a.a_2<Mute> getMuteDao() {
        return getDao(Mute.class);
    }

    public com.b.a.a.a.a.a_2<StickerPipe> getStickerPipeDao() {
        return getDao(StickerPipe.class);
    }

    public com.b.a.a.a.a.a_2<PhoneBookEntity> getPhoneBookEntityDao() {
        return getDao(PhoneBookEntity.class);
    }

    public PhoneBookEntityQueries getPhoneBookEntityQueries() {
        return getQueries(PhoneBookEntityQueries.class);
    }

    /**
     * Looks up by the runtime class of the instance, so each concrete Media subclass needs its own
     * registration. A null argument throws here.
     */
    public com.b.a.a.a.a.a_2<? extends Media> getMediaDao(final Media type) {
        return getDao(type.getClass());
    }

    public com.b.a.a.a.a.a_2<HiddenContact> getHiddenContactDao() {
        return getDao(HiddenContact.class);
    }

    public com.b.a.a.a.a.a_2<IgnoredContact> getIgnoredContactDao() {
        return getDao(IgnoredContact.class);
    }

    public com.b.a.a.a.a.a_2<SpamReport> getSpamReportDao() {
        return getDao(SpamReport.class);
    }

    public com.b.a.a.a.a.a_2<PhoneNumber> getPhoneNumberDao() {
        return getDao(PhoneNumber.class);
    }

    public PhoneNumberQueries getPhoneNumberQueries() {
        return getQueries(PhoneNumberQueries.class);
    }

    public com.b.a.a.a.a.a_2<PhoneContact> getPhoneContactDao() {
        return getDao(PhoneContact.class);
    }
}
