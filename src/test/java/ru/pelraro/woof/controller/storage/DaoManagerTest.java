package ru.pelraro.woof.controller.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.woof.dao.ChatInfo;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.Recent;

/** The WoofDatabase tables, created and migrated by DaoManager, used through the generated DAOs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoManagerTest {
  private static DaoManager open() {
    DaoManager manager = new DaoManager();
    manager.context = RuntimeEnvironment.getApplication();
    return manager;
  }

  private static SQLiteDatabase file() {
    return RuntimeEnvironment.getApplication().openOrCreateDatabase("woof-db", 0, null);
  }

  private static String schemaSql(SQLiteDatabase db, String name) {
    Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE name = ?", new String[] {name});
    try {
      return c.moveToFirst() ? c.getString(0) : null;
    } finally {
      c.close();
    }
  }

  private static MessageData message(String peer, long historyId, String text) {
    MessageData m = new MessageData();
    m.peerSn = peer;
    m.contactSn = "me";
    m.ownerSn = "me";
    m.setHistoryId(historyId);
    m.text = text;
    return m;
  }

  @Test public void messagesAreStoredReadUpdatedAndDeleted() {
    DaoManager manager = open();
    MessageData first = message("peer", 5, "hi");
    manager.getMessageDataDao().insert(first);
    manager.getMessageDataDao().insert(message("peer", 7, "later"));
    manager.getMessageDataDao().insert(message("other", 9, "elsewhere"));
    assertTrue(first.id > 0);
    assertSame(first, manager.getMessageDataQueries().findByHistoryId("peer", 5));

    MessageData read = open().getMessageDataQueries().findByHistoryId("peer", 5);
    assertNotSame(first, read);
    assertEquals(first, read);
    assertEquals("later", open().getMessageDataQueries().findLatestHistory("peer").text);

    first.text = "edited";
    manager.getMessageDataDao().update(first);
    assertEquals("edited", open().getMessageDataQueries().findByHistoryId("peer", 5).text);

    manager.getMessageDataDao().delete(first);
    assertNull(open().getMessageDataQueries().findByHistoryId("peer", 5));
    assertEquals(1, open().getMessageDataQueries().findHistoryByContact("peer").size());
    assertTrue(schemaSql(file(), "IDX_HISTORY_ID_CONTACT_SN") != null);
  }

  @Test public void anOlderDatabaseIsUpgradedStepByStep() {
    open().getChatInfoDao();
    SQLiteDatabase db = file();
    db.execSQL("DROP TABLE UNKNOWN_CONTACT");
    for (String column : new String[] {"RECENT.LAST_HISTORY_ID", "RECENT.LAST_NOTIFICATION_SEEN_ID", "CHAT_INFO.ADMINS_COUNT",
        "CONTACT.NICKNAME", "CONTACT.READONLY", "CONTACT.IS_PUBLIC", "CONTACT.IS_SHOWCASE"}) {
      db.execSQL("ALTER TABLE " + column.replace(".", " DROP COLUMN "));
    }
    db.execSQL("DROP INDEX IDX_SN");
    db.execSQL("CREATE INDEX IDX_SN ON CHAT_INFO (SN)");
    db.setVersion(5);
    db.close();

    DaoManager manager = open();
    Recent recent = new Recent("buddy");
    recent.lastHistoryId = 42;
    manager.getRecentDao().insert(recent);
    ChatInfo chat = new ChatInfo();
    chat.sn = "chat";
    chat.adminsCount = 3;
    manager.getChatInfoDao().insert(chat);
    assertEquals(3, open().getChatInfoQueries().findBySn("chat").adminsCount);
    assertEquals(42, open().getRecentDao().query("SN = ?", "buddy").get(0).lastHistoryId);
    assertTrue(open().getUnknownContactDao().query("").isEmpty());
    assertTrue(open().getAbuseReportDao().query("").isEmpty());
    db = file();
    assertEquals(14, db.getVersion());
    assertTrue(schemaSql(db, "IDX_SN").startsWith("CREATE UNIQUE INDEX"));
  }

  @Test public void aNewerDatabaseIsDroppedAndCreatedAgain() {
    open().getMuteDao();
    SQLiteDatabase db = file();
    db.execSQL("INSERT INTO MUTE (CONTACT_SN) VALUES ('gone')");
    db.setVersion(99);
    db.close();

    assertTrue(open().getMuteDao().query("").isEmpty());
    assertEquals(14, file().getVersion());
  }
}
