package ru.pelraro.woof.search.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.dao.Contact;

/** Job 50: a typed query finds the user's own contacts by name, also across alphabets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalContactSearchTest {
  private final LocalContactSearch search = new LocalContactSearch();
  private SearchResults delivered;
  private int deliveredId;

  private static Contact contact(String sn, String name) {
    Contact c = new Contact(sn);
    c.name = name;
    return c;
  }

  @Before public void setUp() {
    ChatSessionController contacts = new ChatSessionController();
    contacts.save(contact("100", "Анна Петрова"));
    contacts.save(contact("200", "Boris"));
    search.contactRepo = contacts;
    search.searchListeners.subscribe(new SearchListener() {
      @Override public void onResults(int id, SearchResults results) {
        deliveredId = id;
        delivered = results;
      }
    });
  }

  @Test public void queryMatchesNamesInEitherAlphabet() {
    search.search(7, "  ANNA ");
    assertEquals(7, deliveredId);
    assertEquals(1, delivered.contacts.size);
    assertEquals("100", delivered.contacts.get(0).getKey());

    search.search(8, "борис");
    assertEquals(1, delivered.contacts.size);
    assertEquals("200", delivered.contacts.get(0).getKey());
  }

  @Test public void emptyQueryAndDestroyedSearchDeliverNothingFound() {
    search.search(1, "   ");
    assertSame(SearchResults.EMPTY, delivered);

    delivered = null;
    search.destroy();
    search.search(2, "anna");
    assertEquals(null, delivered);
  }
}
