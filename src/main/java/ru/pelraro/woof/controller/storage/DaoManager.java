/*
 * Opens the "woof-db" SQLite database on first use, registers every table and query object the
 * schema supplies, and brings the stored schema version in line with the code's version inside one
 * transaction. Every public getter reaches getDao or getQueries, and both call ensureInitialized
 * before reading the class-keyed maps that initialization fills. The context field is read only
 * during that first initialization, so it must be set before any getter is called. A stored
 * version newer than the code's drops and recreates all tables, zero creates them, and an older
 * one is upgraded one version at a time.
 */
package ru.pelraro.woof.controller.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.b.a.a.WoofDatabase;
import com.b.a.a.a.ColumnInfo;
import com.b.a.a.a.a.ContextDatabaseProvider;
import com.b.a.a.a.a.DaoBinding;
import com.b.a.a.a.a.Migration;
import com.b.a.a.a.a.MigrationStep;
import com.b.a.a.a.a.SchemaCreator;
import com.b.a.a.a.a.CreateTableStep;
import com.b.a.a.a.a.AddColumnStep;
import com.b.a.a.a.a.CreateColumnIndexStep;
import com.b.a.a.a.a.SchemaDatabase;
import com.b.a.a.a.a.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.woof.dao.AbuseReport;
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

public class DaoManager {

    /**
     * Passed to ContextDatabaseProvider on the first ensureInitialized call; changing it
     * afterwards has no effect because initialization runs once.
     */
    Context context;

    /**
     * Null until the first ensureInitialized call; once assigned, later calls skip all schema work
     * and getDao and getQueries read the maps held inside it.
     */
    private SchemaCreator database;

    /**
     * Does real work only while database is null; since getDao and getQueries call it on every
     * lookup, each call after the first costs one null check.
     */
    void ensureInitialized() {
        if (database == null) {
            database = new SchemaCreator(
                    new ContextDatabaseProvider(context, "woof-db"), new WoofDatabase());
            SchemaCreator current = database;
            SQLiteDatabase db = current.dbProvider.getDatabase();
            // Outer transaction covering registration, version reconciliation and setVersion; the
            // finally at the end rolls all of it back unless setTransactionSuccessful is reached.
            db.beginTransaction();
            try {
                SchemaDatabase schema = current.database;
                if (schema.initialized) {
                    // Refuses to register bindings into the same schema object a second time.
                    throw new IllegalStateException("Already initialized");
                }
                // Each binding adds its table to the ordered list used for drops and upgrades,
                // maps its entity class to that table for getDao, and merges its query objects
                // into the map read by getQueries; a key repeated by a later binding replaces the
                // earlier entry.
                for (DaoBinding<?> binding : schema.createDaos(db)) {
                    schema.tables.add(binding.table);
                    schema.tableByClass.put(binding.clazz, binding.table);
                    schema.daos.putAll(Collections.unmodifiableMap(binding.daos));
                }
                schema.initialized = true;
                // version is the schema version the code declares; dbVersion is what SQLite has
                // stored, which is 0 for a database that never had one set. With code 5, stored 7
                // takes the drop path, stored 0 the create path and stored 3 the upgrade path.
                int version = current.database.getVersion();
                int dbVersion = db.getVersion();
                if (dbVersion > version) {
                    // Stored schema is newer than the known one: drop every table and create it again
                    db.beginTransaction();
                    try {
                        for (Table<?> table : current.database.getTables()) {
                            SQLiteDatabase tableDatabase = table.database;
                            // Builds DROP TABLE IF EXISTS 'name' in the table's own SQL builder;
                            // IF EXISTS keeps a table that is already missing from aborting the
                            // loop.
                            table.sql.append("DROP TABLE ");
                            table.sql.append("IF EXISTS ");
                            table.sql.append('\'').append(table.getName()).append('\'');
                            tableDatabase.execSQL(Table.takeSql(table.sql));
                        }
                        // Runs only after every table has been dropped, so all tables are
                        // recreated into an empty schema.
                        current.onCreate();
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } else if (dbVersion < version) {
                    if (dbVersion == 0) {
                        // Stored version 0 means no schema yet, so every table is created directly
                        // and no migration steps run.
                        current.onCreate();
                    } else {
                        // Upgrade one version at a time: table and column changes first, then migrations
                        db.beginTransaction();
                        try {
                            // Created once before the loop and asked again for each version
                            // number.
                            List<? extends Migration> migrations = current.database.createMigrations();
                            // db.getVersion() still returns the stored value because setVersion
                            // runs only after this block; with stored 3 and code 5 the loop runs
                            // for 4, then 5.
                            for (int nextVersion = db.getVersion() + 1; nextVersion <= current.database.getVersion(); nextVersion++) {
                                List<MigrationStep> steps = new ArrayList<>();
                                for (Table<?> table : current.database.getTables()) {
                                    // A table first appearing at this version gets one create
                                    // step, and the continue skips its column checks for this
                                    // version, so none of its columns gets a separate add or index
                                    // step here.
                                    if (table.version == nextVersion) {
                                        steps.add(new CreateTableStep(current, table, nextVersion));
                                        continue;
                                    }
                                    for (ColumnInfo column : table.getColumnInfos()) {
                                        if (column.sinceVersion == nextVersion) {
                                            steps.add(new AddColumnStep(current, table, column, nextVersion));
                                        }
                                        // A column can carry both an add version (sinceVersion) and a second
                                        // version (dropVersion), so one column may queue two steps for
                                        // different versions.
                                        if (column.dropVersion == nextVersion) {
                                            steps.add(new CreateColumnIndexStep(current, table, column, nextVersion));
                                        }
                                    }
                                }
                                // All built-in schema steps for a version run before any custom
                                // migration for that same version, so migrations can rely on the
                                // new tables and columns.
                                for (MigrationStep step : steps) {
                                    step.migrate();
                                }
                                Iterator<? extends Migration> iterator = migrations.iterator();
                                while (iterator.hasNext()) {
                                    // Every migration, in list order, is asked for its steps at
                                    // each version, and those steps run at once.
                                    for (MigrationStep step : iterator.next().getSteps(db, nextVersion)) {
                                        step.migrate();
                                    }
                                }
                            }
                            // Marks the nested upgrade transaction successful; with Android nested
                            // transactions the changes still commit only when the outer
                            // transaction does.
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }
                // Written on every path, including equal versions where nothing else changed, and
                // reached only if no step threw.
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    <T> Table<T> getDao(final Class<T> daoClass) {
        ensureInitialized();
        // Unchecked cast of a map lookup; a class with no registered table yields null rather than
        // an exception.
        return (Table<T>) database.database.tableByClass.get(daoClass);
    }

    <T> T getQueries(final Class<T> daoClass) {
        ensureInitialized();
        // Returns the query object registered under this class, or null if no binding supplied
        // one; the cast is unchecked.
        return (T) database.database.daos.get(daoClass);
    }

    /**
     * Each typed getter from here down is a fixed-class call to getDao or getQueries, so the same
     * null-when-unregistered rule applies to all of them.
     */
    public Table<Contact> getContactDao() {
        return getDao(Contact.class);
    }

    public Table<Recent> getRecentDao() {
        return getDao(Recent.class);
    }

    public Table<MediaUploadInfo> getMediaUploadInfoDao() {
        return getDao(MediaUploadInfo.class);
    }

    public MediaUploadInfoQueries getMediaUploadInfoQueries() {
        return getQueries(MediaUploadInfoQueries.class);
    }

    public Table<Snap> getSnapDao() {
        return getDao(Snap.class);
    }

    public SnapQueries getSnapQueries() {
        return getQueries(SnapQueries.class);
    }

    public Table<SnapStory> getSnapStoryDao() {
        return getDao(SnapStory.class);
    }

    public SnapStoryQueries getSnapStoryQueries() {
        return getQueries(SnapStoryQueries.class);
    }

    public MessageDataQueries getMessageDataQueries() {
        return getQueries(MessageDataQueries.class);
    }

    public Table<MessageData> getMessageDataDao() {
        return getDao(MessageData.class);
    }

    public Table<ShowcaseChat> getShowcaseChatDao() {
        return getDao(ShowcaseChat.class);
    }

    public Table<UnknownContact> getUnknownContactDao() {
        return getDao(UnknownContact.class);
    }

    public LiveChatHomeQueries getLiveChatHomeQueries() {
        return getQueries(LiveChatHomeQueries.class);
    }

    public ChatInfoQueries getChatInfoQueries() {
        return getQueries(ChatInfoQueries.class);
    }

    public Table<ChatInfo> getChatInfoDao() {
        return getDao(ChatInfo.class);
    }

    public Table<Mute> getMuteDao() {
        return getDao(Mute.class);
    }

    public Table<StickerPipe> getStickerPipeDao() {
        return getDao(StickerPipe.class);
    }

    public Table<PhoneBookEntity> getPhoneBookEntityDao() {
        return getDao(PhoneBookEntity.class);
    }

    public PhoneBookEntityQueries getPhoneBookEntityQueries() {
        return getQueries(PhoneBookEntityQueries.class);
    }

    /**
     * Looks up by the runtime class of the given object, so an instance of a Media subclass
     * returns that subclass's table; a null argument throws NullPointerException.
     */
    public Table<? extends Media> getMediaDao(final Media type) {
        return getDao(type.getClass());
    }

    public Table<HiddenContact> getHiddenContactDao() {
        return getDao(HiddenContact.class);
    }

    public Table<IgnoredContact> getIgnoredContactDao() {
        return getDao(IgnoredContact.class);
    }

    public Table<SpamReport> getSpamReportDao() {
        return getDao(SpamReport.class);
    }

    public Table<AbuseReport> getAbuseReportDao() {
        return getDao(AbuseReport.class);
    }

    public Table<PhoneNumber> getPhoneNumberDao() {
        return getDao(PhoneNumber.class);
    }

    public PhoneNumberQueries getPhoneNumberQueries() {
        return getQueries(PhoneNumberQueries.class);
    }

    public Table<PhoneContact> getPhoneContactDao() {
        return getDao(PhoneContact.class);
    }
}
