/*
 * Declares the app's SQLite schema. For each entity class it builds one DAO over the
 * SQLiteDatabase it is given and wraps that DAO in a DaoBinding. It also lists the schema
 * migrations. Each X_Dao_ object is passed where DaoBinding expects a Table, so one object is both
 * the table definition and the data accessor for its entity. Some entities also get a query
 * implementation that wraps that same DAO instance, stored under its query interface class in the
 * binding's daos map. createDaos and createMigrations are the two hooks SchemaDatabase declares
 * abstract; this class only supplies them.
 */
package com.b.a.a;

import android.database.sqlite.SQLiteDatabase;

import com.b.a.a.a.a.DaoBinding;
import com.b.a.a.a.a.Migration;
import com.b.a.a.a.a.SchemaDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.woof.dao.AbuseReport;
import ru.pelraro.woof.dao.AbuseReport_Dao_;
import ru.pelraro.woof.dao.ChatInfo;
import ru.pelraro.woof.dao.ChatInfoQueries;
import ru.pelraro.woof.dao.ChatInfoQueries_Impl_;
import ru.pelraro.woof.dao.ChatInfo_Dao_;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.Contact_Dao_;
import ru.pelraro.woof.dao.HiddenContact;
import ru.pelraro.woof.dao.HiddenContact_Dao_;
import ru.pelraro.woof.dao.IgnoredContact;
import ru.pelraro.woof.dao.IgnoredContact_Dao_;
import ru.pelraro.woof.dao.LiveChatHome;
import ru.pelraro.woof.dao.LiveChatHomeQueries;
import ru.pelraro.woof.dao.LiveChatHomeQueries_Impl_;
import ru.pelraro.woof.dao.LiveChatHome_Dao_;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.MediaUploadInfoQueries;
import ru.pelraro.woof.dao.MediaUploadInfoQueries_Impl_;
import ru.pelraro.woof.dao.MediaUploadInfo_Dao_;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.MessageDataQueries;
import ru.pelraro.woof.dao.MessageDataQueries_Impl_;
import ru.pelraro.woof.dao.MessageData_Dao_;
import ru.pelraro.woof.dao.Mute;
import ru.pelraro.woof.dao.Mute_Dao_;
import ru.pelraro.woof.dao.PhoneBookEntity;
import ru.pelraro.woof.dao.PhoneBookEntityQueries;
import ru.pelraro.woof.dao.PhoneBookEntityQueries_Impl_;
import ru.pelraro.woof.dao.PhoneBookEntity_Dao_;
import ru.pelraro.woof.dao.PhoneContact;
import ru.pelraro.woof.dao.PhoneContact_Dao_;
import ru.pelraro.woof.dao.PhoneNumber;
import ru.pelraro.woof.dao.PhoneNumberQueries;
import ru.pelraro.woof.dao.PhoneNumberQueries_Impl_;
import ru.pelraro.woof.dao.PhoneNumber_Dao_;
import ru.pelraro.woof.dao.Recent;
import ru.pelraro.woof.dao.RecentQueries;
import ru.pelraro.woof.dao.RecentQueries_Impl_;
import ru.pelraro.woof.dao.Recent_Dao_;
import ru.pelraro.woof.dao.ShowcaseChat;
import ru.pelraro.woof.dao.ShowcaseChat_Dao_;
import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.dao.SnapQueries;
import ru.pelraro.woof.dao.SnapQueries_Impl_;
import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.dao.SnapStoryQueries;
import ru.pelraro.woof.dao.SnapStoryQueries_Impl_;
import ru.pelraro.woof.dao.SnapStory_Dao_;
import ru.pelraro.woof.dao.Snap_Dao_;
import ru.pelraro.woof.dao.SpamReport;
import ru.pelraro.woof.dao.SpamReport_Dao_;
import ru.pelraro.woof.dao.StickerPipe;
import ru.pelraro.woof.dao.StickerPipe_Dao_;
import ru.pelraro.woof.dao.UnknownContact;
import ru.pelraro.woof.dao.UnknownContact_Dao_;
import ru.pelraro.woof.dao.migrations.ChatInfoMigration_Info_;
import ru.pelraro.woof.dao.migrations.LiveChatHomeMigration_Info_;

/**
 * Nineteen entity classes are registered, one binding each. Nine of them also have a query
 * interface attached: ChatInfo, SnapStory, Snap, MediaUploadInfo, MessageData, Recent,
 * ShowcaseChat, PhoneNumber and PhoneBookEntity. The other ten have bare bindings.
 */
public final class WoofDatabase extends SchemaDatabase {
  @Override
  public final List<DaoBinding<?>> createDaos(SQLiteDatabase paramSQLiteDatabase) {
    // A new list and new DAO objects are built on every call, so a second call gives a second set
    // of DAOs rather than the first set again. The list keeps the order in which bindings are
    // added below.
    ArrayList localArrayList = new ArrayList();
    Class localClass = ChatInfo.class;
    // Every DAO is built over the same paramSQLiteDatabase, so all bindings work on one database
    // handle.
    ChatInfo_Dao_ localChatInfo_Dao_ = new ChatInfo_Dao_(paramSQLiteDatabase);
    // The same localChatInfo_Dao_ instance goes to the binding and to ChatInfoQueries_Impl_. That
    // makes the query implementation run over the DAO registered for ChatInfo rather than a
    // separate second one. The same pattern repeats for each entity that has a queries interface.
    localArrayList.add(new DaoBinding(localClass, localChatInfo_Dao_).addDao(ChatInfoQueries.class, new ChatInfoQueries_Impl_(localChatInfo_Dao_)));
    Class localClass2 = SnapStory.class;
    SnapStory_Dao_ localSnapStory_Dao_ = new SnapStory_Dao_(paramSQLiteDatabase);
    localArrayList.add(new DaoBinding(localClass2, localSnapStory_Dao_).addDao(SnapStoryQueries.class, new SnapStoryQueries_Impl_(localSnapStory_Dao_)));
    // Entities without a queries interface get a binding with no addDao call, so their daos map
    // stays empty.
    localArrayList.add(new DaoBinding(HiddenContact.class, new HiddenContact_Dao_(paramSQLiteDatabase)));
    Class localClass3 = Snap.class;
    Snap_Dao_ localSnap_Dao_ = new Snap_Dao_(paramSQLiteDatabase);
    localArrayList.add(new DaoBinding(localClass3, localSnap_Dao_).addDao(SnapQueries.class, new SnapQueries_Impl_(localSnap_Dao_)));
    localArrayList.add(new DaoBinding(IgnoredContact.class, new IgnoredContact_Dao_(paramSQLiteDatabase)));
    Class localClass4 = MediaUploadInfo.class;
    MediaUploadInfo_Dao_ localMediaUploadInfo_Dao_ = new MediaUploadInfo_Dao_(paramSQLiteDatabase);
    localArrayList.add(new DaoBinding(localClass4, localMediaUploadInfo_Dao_).addDao(MediaUploadInfoQueries.class, new MediaUploadInfoQueries_Impl_(localMediaUploadInfo_Dao_)));
    Class localClass5 = MessageData.class;
    MessageData_Dao_ localMessageData_Dao_ = new MessageData_Dao_(paramSQLiteDatabase);
    localArrayList.add(new DaoBinding(localClass5, localMessageData_Dao_).addDao(MessageDataQueries.class, new MessageDataQueries_Impl_(localMessageData_Dao_)));
    Class localClass6 = Recent.class;
    Recent_Dao_ localRecent_Dao_ = new Recent_Dao_(paramSQLiteDatabase);
    localArrayList.add(new DaoBinding(localClass6, localRecent_Dao_).addDao(RecentQueries.class, new RecentQueries_Impl_(localRecent_Dao_)));
    localArrayList.add(new DaoBinding(PhoneContact.class, new PhoneContact_Dao_(paramSQLiteDatabase)));
    localArrayList.add(new DaoBinding(Contact.class, new Contact_Dao_(paramSQLiteDatabase)));
    localArrayList.add(new DaoBinding(SpamReport.class, new SpamReport_Dao_(paramSQLiteDatabase)));
    // LiveChatHome gets a bare binding here, with no query interface added to its map.
    localArrayList.add(new DaoBinding(LiveChatHome.class, new LiveChatHome_Dao_(paramSQLiteDatabase)));
    localArrayList.add(new DaoBinding(Mute.class, new Mute_Dao_(paramSQLiteDatabase)));
    Class localClass7 = ShowcaseChat.class;
    ShowcaseChat_Dao_ localShowcaseChat_Dao_ = new ShowcaseChat_Dao_(paramSQLiteDatabase);
    // The query interface attached to ShowcaseChat is LiveChatHomeQueries, and its implementation
    // wraps the ShowcaseChat DAO. A lookup by LiveChatHomeQueries.class therefore finds it in this
    // binding's map, not in the LiveChatHome binding above.
    localArrayList.add(new DaoBinding(localClass7, localShowcaseChat_Dao_).addDao(LiveChatHomeQueries.class, new LiveChatHomeQueries_Impl_(localShowcaseChat_Dao_)));
    Class localClass8 = PhoneNumber.class;
    PhoneNumber_Dao_ localPhoneNumber_Dao_ = new PhoneNumber_Dao_(paramSQLiteDatabase);
    localArrayList.add(new DaoBinding(localClass8, localPhoneNumber_Dao_).addDao(PhoneNumberQueries.class, new PhoneNumberQueries_Impl_(localPhoneNumber_Dao_)));
    localArrayList.add(new DaoBinding(StickerPipe.class, new StickerPipe_Dao_(paramSQLiteDatabase)));
    Class localClass9 = PhoneBookEntity.class;
    PhoneBookEntity_Dao_ localPhoneBookEntity_Dao_ = new PhoneBookEntity_Dao_(paramSQLiteDatabase);
    localArrayList.add(new DaoBinding(localClass9, localPhoneBookEntity_Dao_).addDao(PhoneBookEntityQueries.class, new PhoneBookEntityQueries_Impl_(localPhoneBookEntity_Dao_)));
    localArrayList.add(new DaoBinding(UnknownContact.class, new UnknownContact_Dao_(paramSQLiteDatabase)));
    localArrayList.add(new DaoBinding(AbuseReport.class, new AbuseReport_Dao_(paramSQLiteDatabase)));
    // The returned list is an ordinary mutable ArrayList holding 19 bindings in the order added
    // above.
    return localArrayList;
  }
  
  @Override
  public final List<? extends Migration> createMigrations() {
    // Arrays.asList returns a fixed-size list backed by the array: elements can be replaced, but
    // adding or removing throws. The migrations are listed LiveChatHome first, then ChatInfo.
    return Arrays.asList(new Migration[] { new LiveChatHomeMigration_Info_(), new ChatInfoMigration_Info_() });
  }
}
