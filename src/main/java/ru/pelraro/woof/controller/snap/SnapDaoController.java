package ru.pelraro.woof.controller.snap;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import ru.pelraro.event.listener.ListenerRegistration;
import ru.pelraro.jproto.robusto.GetSnapHomeResponse;
import ru.pelraro.jproto.robusto.GetUserSnapsPatchResponse;
import ru.pelraro.jproto.robusto.GetUserSnapsResponse;
import ru.pelraro.jproto.robusto.SnapHistoryStateResponse;
import ru.pelraro.jproto.wim.dto.SnapUser;
import ru.pelraro.jproto.wim.dto.response.events.SnapsEvent;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.viewer.SnapViewerItem;
import ru.pelraro.woof.util.ResultCallback;

/**
 * Singleton DAO facade. Each override only routes the inherited logic to the right thread:
 * notifications go to the main thread, database work runs on the "DAO" executor.
 */
public final class SnapDaoController extends SnapAccessChecker {
    private static SnapDaoController instance;

    /**
     * The waitingForAfterInject_ flag makes this body run once, so repeated getInstance calls do
     * not register duplicate listeners.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((WimController) protoController).afterInject_();
            ((SingletonProfileStore) profileController).afterInject_();
            ((ContactsComponent) dataController).afterInject_();
            ((SynchronizedDaoManager) daoManager).afterInject_();
            // Listeners are added only after the dependencies finish their own afterInject_, so
            // they are attached to fully initialised components.
            dataController.addListener(new SnapChatSessionListener(this));
            profileController.addListener(new SnapProfileListener(this));
        }
    }

    private boolean waitingForAfterInject_ = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    private SnapDaoController(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    /**
     * When a_2.Ay() is true, every call builds the instance through createInstance and runs
     * afterInject_. Otherwise an existing instance is returned under the class lock, and first
     * creation goes through f.e.
     */
    public static SnapDaoController getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            SnapDaoController instance = createInstance(context);
            instance.afterInject_();
            return instance;
        }
        synchronized (SnapDaoController.class) {
            if (instance != null) {
                return instance;
            }
        }
        return (SnapDaoController) org.androidannotations.api.f.e(new Callable<SnapDaoController>() {
            @Override
            public SnapDaoController call() {
                SnapDaoController instance = SnapDaoController.createInstance(context);
                instance.afterInject_();
                return instance;
            }
        });
    }

    // The following overrides always run their work on the main thread.
    @Override
    public final void notifyStoryChanged(final SnapStory story) {
        // On the main thread the superclass runs synchronously. From any other thread it is posted
        // and runs later, after this method has already returned.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyStoryChanged(story);
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SnapDaoController.super.notifyStoryChanged(story);
                }
            });
        }
    }

    @Override
    public final void notifySnapsChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifySnapsChanged();
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SnapDaoController.super.notifySnapsChanged();
                }
            });
        }
    }

    @Override
    public final void notifyStoriesChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyStoriesChanged();
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SnapDaoController.super.notifyStoriesChanged();
                }
            });
        }
    }

    @Override
    public final void notifyHomeChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyHomeChanged();
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SnapDaoController.super.notifyHomeChanged();
                }
            });
        }
    }

    // Builds the singleton and wires its dependencies; afterInject_ is run separately.
    public static SnapDaoController createInstance(Context context) {
        // This check sits outside the lock, so two first callers can both reach the synchronized
        // block, and each of them assigns a new instance.
        if (instance != null) {
            SnapDaoController snapDaoController = instance;
            return snapDaoController;
        }
        // The previous thread marker is cleared while dependencies are created, then restored from
        // previousRunningOnThread at line 147.
        OnViewChangedNotifier previousRunningOnThread = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (SnapDaoController.class) {
            // The application context is stored rather than the caller's, so the singleton never
            // holds an Activity context.
            instance = new SnapDaoController(context.getApplicationContext());
            instance.protoController = WimController.createInstance(instance.context);
            instance.profileController = SingletonProfileStore.createInstance(instance.context);
            instance.dataController = ContactsComponent.createInstance(instance.context);
            instance.daoManager = SynchronizedDaoManager.getInstance(instance.context);
        }
        OnViewChangedNotifier.replaceNotifier(previousRunningOnThread);
        return instance;
    }

    @Override
    public final ListenerRegistration addSnapListener(SnapEventListener listener) {
        org.androidannotations.api.a_2.Az();
        return super.addSnapListener(listener);
    }

    @Override
    public final List<SnapItem> loadSnapsByPage(int page, SnapUser.Label[] labels) {
        // These methods do not switch threads. They run the check calls g() and
        // checkExecutor("DAO") before the superclass call, so callers must already be on the "DAO"
        // executor.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.loadSnapsByPage(page, labels);
    }

    @Override
    public final void syncStories(Set<String> storyIds) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.syncStories(storyIds);
    }

    @Override
    public final List<SnapItem> loadSnapsByLabels(SnapUser.Label[] labels) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.loadSnapsByLabels(labels);
    }

    @Override
    public final void deleteSnap(Snap snap) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.deleteSnap(snap);
    }

    @Override
    public final List<Snap> getAllSnaps() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getAllSnaps();
    }

    @Override
    public final void saveSnap(Snap snap) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.saveSnap(snap);
    }

    @Override
    public final void clearDatabase() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.clearDatabase();
    }

    @Override
    public final SnapItem getCurrentStory() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getCurrentStory();
    }

    @Override
    public final void updateLastViewed(SnapStory story, long lastViewedSnapId) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.updateLastViewed(story, lastViewedSnapId);
    }

    @Override
    public final void attachUpload(MediaUploadInfo uploadInfo, Snap snap) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.attachUpload(uploadInfo, snap);
    }

    @Override
    public final Map<String, SnapStory> getStoriesMap() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getStoriesMap();
    }

    @Override
    public final SnapViewerItem getViewerStory(String storyId, int snapIndex) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getViewerStory(storyId, snapIndex);
    }

    @Override
    public final void mergeSnaps(List<ru.pelraro.jproto.wim.dto.response.events.Snap> list, SnapStory story, Map<String, String> map) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.mergeSnaps(list, story, map);
    }

    // The following overrides run on the "DAO" executor, directly when already on it.
    @Override
    public final void saveSnapToStory(final Snap snap, final SnapStory story) {
        // When already on the "DAO" executor, this runs inline, which avoids queueing behind
        // itself. From any other thread it is queued, and the call returns before the work is
        // done.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.saveSnapToStory(snap, story);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SnapDaoController.super.saveSnapToStory(snap, story);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void deleteStory(final SnapStory story) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.deleteStory(story);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SnapDaoController.super.deleteStory(story);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void handleHomeResponse(final GetSnapHomeResponse response) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.handleHomeResponse(response);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SnapDaoController.super.handleHomeResponse(response);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void setSnapHidden(final Snap snap, final boolean hidden) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.setSnapHidden(snap, hidden);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SnapDaoController.super.setSnapHidden(snap, hidden);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void setLastViewed(final SnapStory story, final long lastViewedSnapId) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.setLastViewed(story, lastViewedSnapId);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SnapDaoController.super.setLastViewed(story, lastViewedSnapId);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void clear(final String sn) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.clear(sn);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SnapDaoController.super.clear(sn);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    // The following overrides are always queued on the "DAO" executor.
    @Override
    public final void loadHistory(final String sn, final HistoryCallback onLoaded) {
        // This is always queued, even from the "DAO" executor, so the work runs after this method
        // returns. Results arrive only through the callback or listener.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.loadHistory(sn, onLoaded);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void handleHistoryState(final String reqId, final SnapHistoryStateResponse result) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.handleHistoryState(reqId, result);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void handleUserSnaps(final GetUserSnapsResponse result) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.handleUserSnaps(result);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void loadSnapsForUser(final String requestId, final SnapUser.Label[] labels, final int count, final SnapUserLoadListener listener) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.loadSnapsForUser(requestId, labels, count, listener);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void handleSnapsEvent(final SnapsEvent event) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.handleSnapsEvent(event);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void applyUserSnapsPatch(final String reqId, final GetUserSnapsPatchResponse result) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.applyUserSnapsPatch(reqId, result);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void loadStoriesCallback(final ResultCallback<List<SnapStory>> callback) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.loadStoriesCallback(callback);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    /**
     * saveStory is queued like the methods above, so a read issued right after it on another
     * thread may not see the saved story yet.
     */
    @Override
    public final void saveStory(final SnapStory story) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.saveStory(story);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
