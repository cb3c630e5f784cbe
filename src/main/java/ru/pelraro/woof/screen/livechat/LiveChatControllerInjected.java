/*
 * Builds a LiveChatController with its dependencies in two steps. getInstanceWithoutAfterInject_
 * creates the controller and assigns a DefaultLiveChatPresenter linked to a
 * MainThreadLiveChatManager, a ThreadPool_ and the RecentsManager2 loader. afterInject_ then
 * completes each of those. CreateLiveChatScreen_ calls afterInject_ right after the factory on
 * both of its paths.
 */
package ru.pelraro.woof.screen.livechat;

import android.content.Context;

import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.recents.MainThreadRecentsSorter;
import ru.pelraro.woof.controller.recents.NonAgentRecentFilterInjected;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.RecentsManager2;
import ru.pelraro.woof.controller.recents.UnmutedContactFilterInjected;
import ru.pelraro.woof.util.ContactsProvider;

public final class LiveChatControllerInjected extends LiveChatController {
    private Context context_;

    private LiveChatControllerInjected(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static LiveChatControllerInjected getInstanceWithoutAfterInject_(Context context) {
        LiveChatControllerInjected instance = new LiveChatControllerInjected(context);
        Context context_ = instance.context_;
        DefaultLiveChatPresenter listPresenter = new DefaultLiveChatPresenter(context_);
        listPresenter.presenter = MainThreadLiveChatManager.getInstanceWithoutAfterInject_(listPresenter.context_);
        instance.listPresenter = listPresenter;
        instance.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(instance.context_);
        instance.recents = RecentsManager2.getInstance(instance.context_);
        return instance;
    }

    /**
     * The casts assume the concrete types set in getInstanceWithoutAfterInject_; a controller
     * wired with other types would throw ClassCastException here.
     */
    public final void afterInject_() {
        ((MainThreadLiveChatManager) ((DefaultLiveChatPresenter) listPresenter).presenter).afterInject_();
        ((ThreadPool_) threadPool).afterInject_();
        RecentsManager2 recents = (RecentsManager2) this.recents;
        // The shared recents loader completes its own injection only once
        if (recents.waitingForAfterInject_) {
            // The flag is cleared before the nested calls, so any later afterInject_ on the same
            // loader skips them.
            recents.waitingForAfterInject_ = false;
            ((MainThreadRecentsSorter) recents.sorter).afterInject_();
            ((ContactsProvider) recents.recentsList).afterInject_();
            ((RecentsDao) recents.recentsStore).afterInject_();
            ((NonAgentRecentFilterInjected) recents.filter2).afterInject_();
            ((ContactsComponent) ((UnmutedContactFilterInjected) recents.filter).contacts).afterInject_();
        }
    }
}
