/*
 * Assembles a MemberListScreenBase. create builds a MemberListScreen2 presenter and gives it the
 * contacts provider, the shared contact lookup, the chat DAO and a new ContactsComponent. It also
 * obtains a thread pool without running its after-inject step. afterInject_ finishes each
 * dependency's setup; it must be called after create and before use, as MemberScreenCallable does.
 */
package ru.pelraro.woof.profile.groupchat;

import android.content.Context;

import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.chat.ChatDaoAsync;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.util.ContactsProvider;

public final class MemberListScreenBuilder extends MemberListScreenBase {
    private Context context_;

    private MemberListScreenBuilder(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static MemberListScreenBuilder create(Context context) {
        MemberListScreenBuilder instance_ = new MemberListScreenBuilder(context);
        MemberListScreen2 listPresenter = new MemberListScreen2(instance_.context_);
        // Every dependency receives the presenter's context, which is the context passed to
        // create.
        listPresenter.resourceLocker = ContactsProvider.getInstance(listPresenter.context_);
        listPresenter.lookup = DefaultContactLookup.getInstance(listPresenter.context_);
        listPresenter.chatManager = ChatDaoAsync.getInstance(listPresenter.context_);
        listPresenter.contactController = ContactsComponent.createInstance(listPresenter.context_);
        instance_.presenter = listPresenter;
        // The pool is obtained without its after-inject step; afterInject_ below runs it.
        instance_.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(instance_.context_);
        return instance_;
    }

    public final void afterInject_() {
        // The cast holds because create always installs a MemberListScreen2.
        MemberListScreen2 listPresenter = (MemberListScreen2) presenter;
        ((ContactsProvider) listPresenter.resourceLocker).afterInject_();
        ((DefaultContactLookup) listPresenter.lookup).afterInject_();
        ((ChatDaoAsync) listPresenter.chatManager).afterInject_();
        ((ContactsComponent) listPresenter.contactController).afterInject_();

        ((ThreadPool_) threadPool).afterInject_();
    }
}
