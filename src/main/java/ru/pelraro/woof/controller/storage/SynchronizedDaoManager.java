/*
 * Provides one process-wide DaoManager, created lazily with double-checked locking from the
 * application context. Every method declared in DaoManager is overridden here to run the same two
 * static calls, with checkExecutor given the "DAO" label, before delegating to the inherited code.
 * Because the inherited typed getters dispatch back into the overridden getDao, getQueries and
 * ensureInitialized, a single call such as getContactDao runs that pair three times: in
 * getContactDao, in getDao and in ensureInitialized. getInstance copies the context into the base
 * class field before publishing the instance, since DaoManager reads it on first initialization.
 */
package ru.pelraro.woof.controller.storage;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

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

public final class SynchronizedDaoManager extends DaoManager {
    /**
     * volatile so that the unsynchronized fast-path read in getInstance sees a fully constructed
     * instance, including the context already copied into it.
     */
    private static volatile SynchronizedDaoManager instance;
    private boolean waitingForAfterInject_ = true;

    private Context context_;

    public static SynchronizedDaoManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The current notifier is swapped for null while the instance is built and restored
        // afterwards, whether this thread creates the instance or finds it already made.
        OnViewChangedNotifier tmpScope_ = OnViewChangedNotifier.replaceNotifier(null);
        synchronized(SynchronizedDaoManager.class) {
            // Second check inside the lock: a thread that waited while another thread created the
            // instance returns that one instead of building a second.
            if (instance == null) {
                SynchronizedDaoManager instance_ = new SynchronizedDaoManager(context.getApplicationContext());
                // Copies the constructor's context into the base field that
                // DaoManager.ensureInitialized passes to ContextDatabaseProvider; without this
                // line the first DAO lookup would pass null there.
                instance_.context = instance_.context_;
                instance = instance_;
            }
        }
        OnViewChangedNotifier.replaceNotifier(tmpScope_);
        return instance;
    }

    /**
     * Private, so getInstance is the only creation path and always fills the base context field.
     */
    private SynchronizedDaoManager(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    /**
     * Clears the flag on the first call; later calls change nothing.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }

    /**
     * The inherited getMediaUploadInfoDao is a plain getDao(MediaUploadInfo.class) call, so its
     * lazy initialization and null-when-missing result carry through unchanged.
     */
    @Override
    public final com.b.a.a.a.a.Table<MediaUploadInfo> getMediaUploadInfoDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getMediaUploadInfoDao();
    }

    @Override
    public final com.b.a.a.a.a.Table<SpamReport> getSpamReportDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getSpamReportDao();
    }

    @Override
    public final com.b.a.a.a.a.Table<AbuseReport> getAbuseReportDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getAbuseReportDao();
    }

    @Override
    public final com.b.a.a.a.a.Table<Contact> getContactDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getContactDao();
    }

    /**
     * Widens the inherited package-private method to public; a direct call runs the pair once
     * before the schema check.
     */
    @Override
    public final void ensureInitialized() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.ensureInitialized();
    }

    @Override
    public final com.b.a.a.a.a.Table<PhoneNumber> getPhoneNumberDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getPhoneNumberDao();
    }

    @Override
    public final com.b.a.a.a.a.Table<ShowcaseChat> getShowcaseChatDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getShowcaseChatDao();
    }

    @Override
    public final PhoneBookEntityQueries getPhoneBookEntityQueries() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getPhoneBookEntityQueries();
    }

    /**
     * Also widened to public; reached both directly and from each typed queries getter in
     * DaoManager, and it then calls ensureInitialized, which runs the pair once more.
     */
    @Override
    public final <T> T getQueries(Class<T> aClass) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getQueries(aClass);
    }

    @Override
    public final MessageDataQueries getMessageDataQueries() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getMessageDataQueries();
    }

    @Override
    public final com.b.a.a.a.a.Table<PhoneBookEntity> getPhoneBookEntityDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getPhoneBookEntityDao();
    }

    @Override
    public final com.b.a.a.a.a.Table<ChatInfo> getChatInfoDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getChatInfoDao();
    }

    @Override
    public final MediaUploadInfoQueries getMediaUploadInfoQueries() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getMediaUploadInfoQueries();
    }

    @Override
    public final SnapQueries getSnapQueries() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getSnapQueries();
    }

    /**
     * Reached from every typed table getter and from getMediaDao; the result is null when no table
     * is registered for the class.
     */
    @Override
    public final <T> com.b.a.a.a.a.Table<T> getDao(Class<T> aClass) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getDao(aClass);
    }

    @Override
    public final com.b.a.a.a.a.Table<HiddenContact> getHiddenContactDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getHiddenContactDao();
    }

    @Override
    public final PhoneNumberQueries getPhoneNumberQueries() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getPhoneNumberQueries();
    }

    @Override
    public final com.b.a.a.a.a.Table<Mute> getMuteDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getMuteDao();
    }

    /**
     * Passes the Media object through unchanged; the base method resolves its runtime class and
     * calls getDao, which adds two more rounds of the pair.
     */
    @Override
    public final com.b.a.a.a.a.Table<? extends Media> getMediaDao(Media type) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getMediaDao(type);
    }

    @Override
    public final com.b.a.a.a.a.Table<StickerPipe> getStickerPipeDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getStickerPipeDao();
    }

    @Override
    public final com.b.a.a.a.a.Table<MessageData> getMessageDataDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getMessageDataDao();
    }

    @Override
    public final com.b.a.a.a.a.Table<Snap> getSnapDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getSnapDao();
    }

    @Override
    public final LiveChatHomeQueries getLiveChatHomeQueries() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getLiveChatHomeQueries();
    }

    @Override
    public final com.b.a.a.a.a.Table<SnapStory> getSnapStoryDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getSnapStoryDao();
    }

    @Override
    public final com.b.a.a.a.a.Table<UnknownContact> getUnknownContactDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getUnknownContactDao();
    }

    @Override
    public final SnapStoryQueries getSnapStoryQueries() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getSnapStoryQueries();
    }

    @Override
    public final com.b.a.a.a.a.Table<Recent> getRecentDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getRecentDao();
    }

    @Override
    public final com.b.a.a.a.a.Table<IgnoredContact> getIgnoredContactDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getIgnoredContactDao();
    }

    @Override
    public final com.b.a.a.a.a.Table<PhoneContact> getPhoneContactDao() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getPhoneContactDao();
    }

    /**
     * As with the other queries getters, the result is the object registered under
     * ChatInfoQueries.class, or null if none was registered.
     */
    @Override
    public final ChatInfoQueries getChatInfoQueries() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getChatInfoQueries();
    }
}
