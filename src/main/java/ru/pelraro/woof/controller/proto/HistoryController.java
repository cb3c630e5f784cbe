/*
 * Keeps one process-wide HistoryController built with the application context, wires its inherited
 * collaborators, and routes history callbacks to the "DAO" key. getInstance only builds and wires.
 * afterInject_ must run afterwards to finish each collaborator's setup, and its flag makes repeat
 * or re-entrant calls do nothing. onHistoryResponse and applyHistoryStates run the superclass
 * logic directly when a_2.ai reports true for "DAO". Otherwise they wrap the same call in a
 * Callable and pass it to a_2.a under that key.
 */
package ru.pelraro.woof.controller.proto;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.jproto.robusto.GetHistoryResponse;
import ru.pelraro.jproto.wim.dto.response.events.HistDlgState;
import ru.pelraro.woof.chat.AsyncChatDao;
import ru.pelraro.woof.chat.ChatManager;
import ru.pelraro.woof.chat.ChatNotifier;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.mute.RecentsNotifierImpl;
import ru.pelraro.woof.util.ContactsProvider;

public final class HistoryController extends RecentsHistorySync {
    /**
     * Written only inside the class lock; the unlocked check in getInstance reads it first so the
     * common path takes no lock.
     */
    private static HistoryController instance;
    private Context context_;

    private HistoryController(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    public static HistoryController getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            // The notifier in place before this call is kept and put back on both return paths, so
            // the collaborators below are built with no notifier set.
            OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (HistoryController.class) {
                if (HistoryController.instance != null) {
                    OnViewChangedNotifier.replaceNotifier(scope);
                    return HistoryController.instance;
                }
                HistoryController instance1 = new HistoryController(context.getApplicationContext());
                // Published before wiring because WimController.createInstance, called below,
                // itself calls HistoryController.getInstance, which then returns this object
                // instead of building a second one or recursing without end.
                instance = instance1;
                instance1.recentsNotifier = DaoRecentSyncQueue.getInstance(instance1.context_);
                instance1.historyRequester = WimController.createInstance(instance1.context_);
                instance1.chatRequestSender = ChatManager.buildInstance(instance1.context_);
                instance1.chatStore = AsyncChatDao.createInstance(instance1.context_);
                instance1.recentsController = RecentsDao.getInstance(instance1.context_);
                instance1.messagePool = ContactsProvider.getInstance(instance1.context_);
                instance1.timeProvider = InjectedMessageFilter.createInstance(instance1.context_);
                instance1.messageRepository = ChatNotifier.getInstanceUninjected(instance1.context_);
                instance1.storageSync = RecentsNotifierImpl.createInstance(instance1.context_);
                instance1.messageFactory = ChatMessageStore.createInstance(instance1.context_);
            }
            OnViewChangedNotifier.replaceNotifier(scope);
            return instance;
        }
    }

    private boolean waitingForAfterInject_ = true;

    public void afterInject_()
    {
        if (waitingForAfterInject_)
        {
            // Cleared before any nested call, so re-entry returns at once, for example through
            // DaoRecentSyncQueue's requestSender, which is this controller.
            waitingForAfterInject_ = false;
            {
                // The casts rely on getInstance having stored these exact concrete types; any
                // other implementation would throw ClassCastException here.
                DaoRecentSyncQueue helper_ = (DaoRecentSyncQueue)recentsNotifier;
                if (helper_.waitingForAfterInject_)
                {
                    helper_.waitingForAfterInject_ = false;
                    ((HistoryController)helper_.requestSender).afterInject_();
                    ((MainThreadNetworkMonitor)helper_.networkMonitor).afterInject_();
                    ((ru.pelraro.woof.controller.recents.RecentsDao)helper_.recents).afterInject_();

                    // The connectivity listener is registered only after the queue's own
                    // collaborators have finished their setup.
                    helper_.networkMonitor.addListener(new RecentSyncQueueConnectivityListener(helper_));
                }
            }
            ((WimController)historyRequester).afterInject_();
            ((ChatManager)chatRequestSender).afterInject_();
            ((AsyncChatDao)chatStore).afterInject_();
            ((ru.pelraro.woof.controller.recents.RecentsDao)recentsController).afterInject_();
            ((ru.pelraro.woof.util.ContactsProvider)messagePool).afterInject_();
            ((InjectedMessageFilter)timeProvider).afterInject_();
            ((ru.pelraro.woof.chat.ChatNotifier)messageRepository).afterInject_();
            ((RecentsNotifierImpl)storageSync).afterInject_();
            ((ChatMessageStore)messageFactory).afterInject_();
        }
    }

    @Override
    public void onHistoryResponse(final UiContact contact, final String messageId, final List<PendingMessage> messages, final GetHistoryResponse response) {
        if (a_2.ai("", "DAO")) {
            super.onHistoryResponse(contact, messageId, messages, response);
        } else {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    // HistoryController.super reaches the inherited method; calling it without
                    // super would hit this override and dispatch again.
                    HistoryController.super.onHistoryResponse(contact, messageId, messages, response);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public void applyHistoryStates(final List<HistDlgState> states) {
        if (a_2.ai("", "DAO")) {
            super.applyHistoryStates(states);
        } else {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    HistoryController.super.applyHistoryStates(states);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

}
