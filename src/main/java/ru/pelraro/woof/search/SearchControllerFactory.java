package ru.pelraro.woof.search;

import android.content.Context;

import ru.pelraro.woof.chat.InjectedChatInfoMapper;
import ru.pelraro.woof.controller.contacts.BackgroundContactsLoader;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.editor.EditorManager;
import ru.pelraro.woof.search.lookup.ChatSearch$1;
import ru.pelraro.woof.search.lookup.ChatSearchAsync;
import ru.pelraro.woof.search.lookup.ContactSearchAsync;
import ru.pelraro.woof.search.lookup.LocalContactSearchAsync;
import ru.pelraro.woof.search.lookup.NickSearchAsync;
import ru.pelraro.woof.search.lookup.SearchListener;
import ru.pelraro.woof.storage.AppStorage;
import ru.pelraro.woof.util.ContactsProvider;

/**
 * Builds the four async searchers and injects their dependencies; afterInject_ must run before
 * attachSearcher, since only then is the searchers list filled.
 */
public final class SearchControllerFactory extends SearchController {

  private SearchControllerFactory(Context context) {
    org.androidannotations.api.a_2.Az();
    this.context = context;
  }

  private Context context;

  /**
   * Each call returns a new controller, not a shared one, so callers own it and must destroy it.
   */
  public static SearchControllerFactory createInstance(Context context) {
    SearchControllerFactory instance_ = new SearchControllerFactory(context);
    ContactSearchAsync contactSearch = new ContactSearchAsync(instance_.context);
    contactSearch.contactsComponent = ContactsComponent.getInstance(contactSearch.context_);
    contactSearch.context = contactSearch.context_;
    instance_.contactsSearch = contactSearch;
    ChatSearchAsync chatSearch = new ChatSearchAsync(instance_.context);
    chatSearch.appStorage = AppStorage.getInstance(chatSearch.context_);
    chatSearch.chatInfoMapper = InjectedChatInfoMapper.getInstance(chatSearch.context_);
    chatSearch.wimController = WimController.getInstance(chatSearch.context_);
    chatSearch.editorManager = EditorManager.getInstance(chatSearch.context_);
    instance_.chatsSearch = chatSearch;
    NickSearchAsync nickSearch = new NickSearchAsync(instance_.context);
    nickSearch.wimController = WimController.getInstance(nickSearch.context_);
    nickSearch.contactsLoader = BackgroundContactsLoader.getInstance(nickSearch.context_);
    instance_.messageSearch = nickSearch;
    LocalContactSearchAsync localSearch = new LocalContactSearchAsync(instance_.context);
    localSearch.contactsProvider = ContactsProvider.getInstance(localSearch.context_);
    localSearch.contactsLoader = BackgroundContactsLoader.getInstance(localSearch.context_);
    instance_.recentsSearch = localSearch;

    return instance_;
  }

  public void afterInject_() {
    ChatSearchAsync chatSearch = (ChatSearchAsync) chatsSearch;
    ((AppStorage) chatSearch.appStorage).afterInject_();
    ((InjectedChatInfoMapper) chatSearch.chatInfoMapper).afterInject_();
    ((WimController) chatSearch.wimController).afterInject_();
    // Registered on every afterInject_ call, so calling it twice adds a second editor listener and
    // duplicate searchers.
    chatSearch.editorManager.addListener(new ChatSearch$1(chatSearch));
    NickSearchAsync nickSearch = (NickSearchAsync) messageSearch;
    ((WimController) nickSearch.wimController).afterInject_();
    ((BackgroundContactsLoader) nickSearch.contactsLoader).afterInject_();
    LocalContactSearchAsync localSearch = (LocalContactSearchAsync) recentsSearch;
    ((ContactsProvider) localSearch.contactsProvider).afterInject_();
    ((BackgroundContactsLoader) localSearch.contactsLoader).afterInject_();

    // Order here sets the order searches are started in: recents, chats, contacts, then nicks.
    searchers.add(recentsSearch);
    searchers.add(chatsSearch);
    searchers.add(contactsSearch);
    searchers.add(messageSearch);
  }

  @Override
  public void search(String query) {
    org.androidannotations.api.a_2.Az();
    super.search(query);
  }

  @Override
  public void attachSearcher(SearchListener listener) {
    org.androidannotations.api.a_2.Az();
    super.attachSearcher(listener);
  }

  @Override
  public void destroy() {
    org.androidannotations.api.a_2.Az();
    super.destroy();
  }

  @Override
  public void dispatchQuery(String query) {
    org.androidannotations.api.a_2.Az();
    super.dispatchQuery(query);
  }
}
