/*
 * Makes the snap DAO one shared instance, fixes how each of its operations is run, and then calls
 * the matching SnapAccessChecker method through SnapDaoController.super, which holds the logic.
 * The four notify methods run on the main thread, either inline or posted to a main-looper
 * Handler. One group of reads and writes runs on the caller's thread after two calls tagged "DAO".
 * Others run inline only when ai returns true for "DAO", and the rest are always wrapped in a
 * Callable and handed off. createInstance wires four collaborators; afterInject_ initialises them
 * and registers listeners on the contacts and profile components.
 */
package ru.pelraro.woof.controller.snap;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import ru.pelraro.event.listener.Subscription;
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
 * Every override is final, so no further subclass can change how these methods are run.
 */
public final class SnapDaoController extends SnapAccessChecker {
    private static SnapDaoController instance;

    /**
     * Initialises the four collaborators set by createInstance before handing this controller to
     * new listeners; the flag makes a repeat or nested call return at once.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((WimController) protoController).afterInject_();
            ((SingletonProfileStore) profileController).afterInject_();
            ((ContactsComponent) contactController).afterInject_();
            ((SynchronizedDaoManager) daoHolder).afterInject_();
            // These registrations sit behind the flag, so repeated afterInject_ calls add no
            // duplicate listeners.
            contactController.addListener(new IcqContactRemovalListener(this));
            profileController.addListener(new ProfileSnapRefresher(this));
        }
    }

    private boolean waitingForAfterInject_ = true;
    /**
     * Bound to the main looper whichever thread builds the object, so every post below runs on the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    /**
     * Private, so instances come only from createInstance.
     */
    private SnapDaoController(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    /**
     * Same flow as SnapController.getInstance: an existing instance found under the lock is
     * returned without another afterInject_ call; otherwise creation and afterInject_ go into one
     * Callable.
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
        return org.androidannotations.api.f.e(new Callable<SnapDaoController>() {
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
    public final void notifyStoryUpdated(final SnapStory story) {
        // Comparing the current thread with the main looper's decides between an inline call and a
        // post; a posted call runs later on the main thread, so the caller cannot assume listeners
        // have run when this returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyStoryUpdated(story);
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches SnapAccessChecker's method; a plain call
                    // would go through this override again.
                    SnapDaoController.super.notifyStoryUpdated(story);
                }
            });
        }
    }

    @Override
    public final void notifyBuddyListeners() {
        // Same routing as notifyStoryUpdated; from a worker thread, several calls in a row are
        // delivered in the order they were posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyBuddyListeners();
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SnapDaoController.super.notifyBuddyListeners();
                }
            });
        }
    }

    @Override
    public final void notifyStoriesChanged() {
        // Called on the main thread, this runs at once, nested inside the caller; from any other
        // thread it is deferred.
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
    public final void notifyPromoListeners() {
        // Because all four notify methods route this way, listener code in the parent only ever
        // runs on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyPromoListeners();
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SnapDaoController.super.notifyPromoListeners();
                }
            });
        }
    }

    // Builds the singleton and wires its dependencies; afterInject_ is run separately.
    public static SnapDaoController createInstance(Context context) {
        // This check sits outside the lock, so two first callers can both reach the synchronized
        // block; the check inside it lets only the first of them assign a new instance.
        if (instance != null) {
            SnapDaoController snapDaoController = instance;
            return snapDaoController;
        }
        // The notifier swap and restore match SnapController.createInstance, including the early
        // return when another caller created the instance first.
        OnViewChangedNotifier previousRunningOnThread = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (SnapDaoController.class) {
            if (instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousRunningOnThread);
                return instance;
            }
            // Stores the application context; the four collaborators below are the ones
            // afterInject_ casts back to concrete types.
            instance = new SnapDaoController(context.getApplicationContext());
            instance.protoController = WimController.createInstance(instance.context);
            instance.profileController = SingletonProfileStore.createInstance(instance.context);
            instance.contactController = ContactsComponent.createInstance(instance.context);
            instance.daoHolder = SynchronizedDaoManager.getInstance(instance.context);
        }
        OnViewChangedNotifier.replaceNotifier(previousRunningOnThread);
        return instance;
    }

    @Override
    public final Subscription subscribeStories(SnapEventListener listener) {
        // Runs the parent on the caller's thread right after the same Az call the constructor
        // makes; the Subscription is the parent's, returned unchanged.
        org.androidannotations.api.a_2.Az();
        return super.subscribeStories(listener);
    }

    @Override
    public final List<SnapItem> getFilteredSnaps(int page, SnapUser.Label[] labels) {
        // From here to saveSnaps nothing is rescheduled: each override makes the same two calls
        // tagged "DAO" and then runs the parent on the caller's thread, so the work and any
        // returned value are done before it returns.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getFilteredSnaps(page, labels);
    }

    @Override
    public final void clearStories(Set<String> storyIds) {
        org.androidannotations.api.a_2.g();
        // Takes a Set, so a story id listed twice reaches the parent only once.
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.clearStories(storyIds);
    }

    @Override
    public final List<SnapItem> getSnapsByLabels(SnapUser.Label[] labels) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getSnapsByLabels(labels);
    }

    @Override
    public final void removeSnap(Snap snap) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        // Unlike removeSnapFromStory below, this takes no story and always stays on the caller's
        // thread.
        super.removeSnap(snap);
    }

    @Override
    public final List<Snap> getAllSnaps() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getAllSnaps();
    }

    @Override
    public final void updateSnap(Snap snap) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.updateSnap(snap);
    }

    @Override
    public final void removeExpiredSnaps() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.removeExpiredSnaps();
    }

    @Override
    public final SnapItem getCurrentUserSnap() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getCurrentUserSnap();
    }

    @Override
    public final void setCurrentSnapId(SnapStory story, long lastViewedSnapId) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        // Runs inline on the caller's thread, whereas setLastViewed with the same arguments may be
        // handed off, so the two do not order the same way against other DAO work.
        super.setCurrentSnapId(story, lastViewedSnapId);
    }

    @Override
    public final void uploadSnap(MediaUploadInfo uploadInfo, Snap snap) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.uploadSnap(uploadInfo, snap);
    }

    @Override
    public final Map<String, SnapStory> getStoriesByLogin() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getStoriesByLogin();
    }

    @Override
    public final SnapViewerItem createViewerModel(String storyId, int snapIndex) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        // storyIds and snapIndex go to the parent untouched, and the model is built before this
        // returns.
        return super.createViewerModel(storyId, snapIndex);
    }

    @Override
    public final void saveSnaps(List<ru.pelraro.jproto.wim.dto.response.events.Snap> list, SnapStory story, Map<String, String> map) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.saveSnaps(list, story, map);
    }

    // The following overrides run on the "DAO" executor, directly when already on it.
    @Override
    public final void removeSnapFromStory(final Snap snap, final SnapStory story) {
        // When ai returns true for "DAO", the parent runs at once on this thread; otherwise it is
        // wrapped in a Callable and handed off with the same arguments as every other handoff
        // here, and the caller gets no signal when it completes.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.removeSnapFromStory(snap, story);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SnapDaoController.super.removeSnapFromStory(snap, story);
                    // Callable<Void> must still return a value, so null is returned.
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void persistStory(final SnapStory story) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.persistStory(story);
        } else {
            // story is final so the anonymous Callable can capture it; every handed-off parameter
            // in this class is declared final for the same reason.
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SnapDaoController.super.persistStory(story);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void onSnapHomeLoaded(final GetSnapHomeResponse response) {
        // Same inline-or-handoff rule as removeSnapFromStory, applied to a server response.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.onSnapHomeLoaded(response);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SnapDaoController.super.onSnapHomeLoaded(response);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void saveSnap(final Snap snap, final boolean hidden) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.saveSnap(snap, hidden);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SnapDaoController.super.saveSnap(snap, hidden);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void setLastViewed(final SnapStory story, final long lastViewedSnapId) {
        // SnapAckCallback calls this from a request callback; the story and id it passes go
        // through the same inline-or-handoff path.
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
    public final void deliverViewer(final String sn, final HistoryCallback onLoaded) {
        // There is no inline path here: the parent is always wrapped and handed off, so its result
        // can reach the caller only through onLoaded.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.deliverViewer(sn, onLoaded);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void onHistoryStateLoaded(final String reqId, final SnapHistoryStateResponse result) {
        // reqId and result are captured together and handed off as one unit of work.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.onHistoryStateLoaded(reqId, result);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void onUserSnapsLoaded(final GetUserSnapsResponse result) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.onUserSnapsLoaded(result);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void loadViewerPages(final String requestId, final SnapUser.Label[] labels, final int count, final SnapUserLoadListener listener) {
        // All four arguments, including the labels array, are captured by reference, so changes
        // the caller makes to that array before the work runs are seen by it.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.loadViewerPages(requestId, labels, count, listener);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void onSnapsEvent(final SnapsEvent event) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.onSnapsEvent(event);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void onPatchLoaded(final String reqId, final GetUserSnapsPatchResponse result) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.onPatchLoaded(reqId, result);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void loadStoriesCallback(final ResultCallback<List<SnapStory>> callback) {
        // SnapController passes a SnapStoriesSyncCallback here on sync and on session start; the
        // stories can only come back through callback, as this returns nothing.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.loadStoriesCallback(callback);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void saveStory(final SnapStory story) {
        // Always handed off, unlike persistStory, which runs inline when ai returns true for
        // "DAO".
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SnapDaoController.super.saveStory(story);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
