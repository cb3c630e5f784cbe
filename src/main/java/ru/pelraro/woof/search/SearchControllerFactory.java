/*
 * Builds a SearchController with four concrete search tasks and their dependencies. createInstance
 * creates each task and fills its fields from getInstance and create calls. afterInject_ then
 * finishes those dependencies, passes a ChatSearchLocation to the chat search's editor, and adds
 * the tasks to searchers. Until afterInject_ runs, searchers is empty and attachSearcher
 * subscribes nothing. Each override calls a_2.Az() before handing off to SearchController.
 */
package ru.pelraro.woof.search;

import android.content.Context;

import ru.pelraro.woof.chat.InjectedChatInfoMapper;
import ru.pelraro.woof.controller.contacts.BackgroundContactsLoader;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.editor.AsyncLocationFinder;
import ru.pelraro.woof.search.lookup.ChatSearchAsync;
import ru.pelraro.woof.search.lookup.ChatSearchLocation;
import ru.pelraro.woof.search.lookup.ContactSearchAsync;
import ru.pelraro.woof.search.lookup.LocalContactSearchAsync;
import ru.pelraro.woof.search.lookup.NickSearchAsync;
import ru.pelraro.woof.search.lookup.SearchListener;
import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.util.ContactsProvider;

public final class SearchControllerFactory extends SearchController {

  private SearchControllerFactory(Context context) {
    org.androidannotations.api.a_2.Az();
    this.context = context;
  }

  private Context context;

  public static SearchControllerFactory createInstance(Context context) {
    SearchControllerFactory instance_ = new SearchControllerFactory(context);
    ContactSearchAsync contactSearch = new ContactSearchAsync(instance_.context);
    // Each task gets instance_.context in its constructor, and its dependencies are then looked up
    // through that task's own context_ field.
    contactSearch.contactStore = BackgroundContactsLoader.getInstance(contactSearch.context_);
    contactSearch.context = contactSearch.context_;
    instance_.contactsSearch = contactSearch;
    ChatSearchAsync chatSearch = new ChatSearchAsync(instance_.context);
    chatSearch.chatStore = AppStorage.getInstance(chatSearch.context_);
    chatSearch.chatUpdater = InjectedChatInfoMapper.create(chatSearch.context_);
    chatSearch.connection = WimController.getInstanceAsync(chatSearch.context_);
    chatSearch.editor = AsyncLocationFinder.create(chatSearch.context_);
    instance_.chatsSearch = chatSearch;
    NickSearchAsync nickSearch = new NickSearchAsync(instance_.context);
    nickSearch.connection = WimController.getInstanceAsync(nickSearch.context_);
    nickSearch.contactRepo = ContactsComponent.getInstance(nickSearch.context_);
    instance_.messageSearch = nickSearch;
    LocalContactSearchAsync localSearch = new LocalContactSearchAsync(instance_.context);
    localSearch.settings = ContactsProvider.getInstance(localSearch.context_);
    localSearch.contactRepo = ContactsComponent.getInstance(localSearch.context_);
    instance_.recentsSearch = localSearch;

    // A new controller and new tasks are built on every call, and nothing is cached here.
    return instance_;
  }

  public void afterInject_() {
    ChatSearchAsync chatSearch = (ChatSearchAsync) chatsSearch;
    ((AppStorage) chatSearch.chatStore).afterInject_();
    ((InjectedChatInfoMapper) chatSearch.chatUpdater).afterInject_();
    ((WimController) chatSearch.connection).afterInject_();
    // Hands the editor a ChatSearchLocation built on chatSearch.
    chatSearch.editor.requestLocation(new ChatSearchLocation(chatSearch));
    NickSearchAsync nickSearch = (NickSearchAsync) messageSearch;
    ((WimController) nickSearch.connection).afterInject_();
    ((ContactsComponent) nickSearch.contactRepo).afterInject_();
    LocalContactSearchAsync localSearch = (LocalContactSearchAsync) recentsSearch;
    ((ContactsProvider) localSearch.settings).afterInject_();
    ((ContactsComponent) localSearch.contactRepo).afterInject_();

    // afterInject_ must run once per instance, because a second call adds each task again and
    // dispatchQuery would then query it twice. Tasks are searched and subscribed in this order:
    // local, chats, contacts, nick.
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
