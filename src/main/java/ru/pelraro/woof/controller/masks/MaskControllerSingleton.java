/*
 * Builds one shared mask controller bound to the application context, fills in its camera, store,
 * download, stats and location dependencies, and runs extra a_2 checks before each overridden
 * operation reaches the superclass. Construction is lazy and guarded by the class lock. The static
 * building field lets a nested call on the same thread, made while the dependencies are assigned,
 * receive the object under construction. afterInject_ must follow construction and does its work
 * at most once; getInstanceSafely and MaskPickerInjector make that call. Change notifications are
 * moved onto the main thread, and download, sync and update requests are handed to a_2.a instead
 * of calling the superclass directly.
 */
package ru.pelraro.woof.controller.masks;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.Callable;

import okhttp3.Response;

import org.androidannotations.api.a_2;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.camera.CameraHelper;
import ru.pelraro.woof.controller.network.DownloadCoordinator;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.editor.AsyncLocationFinder;

public final class MaskControllerSingleton
        extends MaskController
{
    /**
     * Volatile so that the unlocked read in buildInstance sees a fully assigned controller once
     * another thread has published it.
     */
    private static volatile MaskControllerSingleton instance;
    /**
     * The controller being built, seen only under the class lock.
     */
    private static MaskControllerSingleton building;
    private Context context_;
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by the first afterInject_ call, so the dependency callbacks run at most once per
     * controller.
     */
    private boolean waitingForAfterInject_ = true;

    private MaskControllerSingleton(Context context)
    {
        a_2.Az();
        this.context_ = context;
    }

    /**
     * Returns the controller after afterInject_ has run. When a_2.Ay() is true, the instance is
     * built or fetched and finished on the calling thread. Otherwise an existing instance is
     * returned at once from under the lock, and only a missing one is built inside a Callable
     * given to org.androidannotations.api.f.e.
     */
    public static MaskControllerSingleton getInstanceSafely(final Context context)
    {
        if (a_2.Ay())
        {
            MaskControllerSingleton controller = buildInstance(context);
            // Repeating this on an already finished instance does nothing, because afterInject_
            // checks its flag first.
            controller.afterInject_();
            return controller;
        }
        synchronized (MaskControllerSingleton.class)
        {
            if (instance != null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<MaskControllerSingleton>()
        {
            @Override
            public final MaskControllerSingleton call()
            {
                MaskControllerSingleton created = MaskControllerSingleton.buildInstance(context);
                created.afterInject_();
                return created;
            }
        });
    }

    /**
     * Returns the shared controller and creates it on first use without running afterInject_; a
     * caller that needs a finished controller must make that call next. Example: the first call,
     * with instance null, takes the lock, builds, publishes and returns the new object. Later
     * calls take the unlocked branch and return that same object.
     */
    public static MaskControllerSingleton buildInstance(Context context)
    {
        MaskControllerSingleton result;
        // This check runs outside the lock; it is repeated inside the lock so that only one
        // instance is ever built and stored.
        if (instance != null) {
            result = instance;
        } else {
            // The current view-change notifier is set to null while the controller and its
            // dependencies are built, then the saved one is put back, so construction runs with no
            // notifier set.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (MaskControllerSingleton.class)
            {
                // Both fields are checked. instance covers a controller that another thread
                // finished while this one waited for the lock; building covers a re-entrant call
                // on this thread during the assignments below.
                if (instance == null && building == null) {
                // The application context is stored rather than the caller's, because the
                // singleton outlives any Activity or Service passed in.
                MaskControllerSingleton created = new MaskControllerSingleton(context.getApplicationContext());
                // Kept while its dependencies are assigned, so CameraHelper, which builds this
                // controller back on the same thread, gets this object.
                building = created;
                created.camera = CameraHelper.createInstance(created.context_);
                created.state = MasksStore.getInstance(created.context_);
                created.scheduler = DownloadCoordinator.getInstance(created.context_);
                created.api = MaskStatsTracker.createWithoutAfterInject(created.context_);
                created.locationProvider = AsyncLocationFinder.create(created.context_);
                // context is the inherited field; context_ holds the same application context for
                // this class's own factory calls.
                created.context = created.context_;
                // The instance is published after its dependencies are assigned.
                instance = created;
                // Cleared so that any later caller takes the instance branch.
                building = null;
                }
                // After a normal build, instance is set and is returned. building is returned only
                // to a nested call on the building thread. Example: a call from inside
                // CameraHelper.createInstance gets a controller whose camera and later fields are
                // still null, because camera is assigned only after that factory returns.
                result = instance != null ? instance : building;
            }
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return result;
    }

    /**
     * Finishes the injected dependencies: camera, scheduler and api get their own afterInject_,
     * the store only has its pending flag cleared, and locationProvider is left alone. The casts
     * require each field to still hold the concrete type assigned in buildInstance.
     */
    public void afterInject_()
    {
        if (waitingForAfterInject_)
        {
            // Cleared before the dependency calls, so a nested afterInject_ triggered by one of
            // them returns at once instead of running them again.
            waitingForAfterInject_ = false;
            ((CameraHelper)camera).afterInject_();
            MasksStore store = (MasksStore) state;
            if (store.waitingForAfterInject_) {
                store.waitingForAfterInject_ = false;
            }
            ((DownloadCoordinator) scheduler).afterInject_();
            ((MaskStatsTracker) api).afterInject_();
        }
    }

    @Override
    public void notifyMaskUrlChanged(final String event, final String value)
    {
        // On the main thread the superclass notifies listeners synchronously. From any other
        // thread the call is posted, and this method returns before the listeners run. The other
        // three notify methods follow the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyMaskUrlChanged(event, value);
        } else {
            mainHandler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    MaskControllerSingleton.super.notifyMaskUrlChanged(event, value);
                }
            });
        }
    }

    @Override
    public void clearNotModified()
    {
        // Runs five minutes later on the main thread
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public final void run()
            {
                MaskControllerSingleton.super.clearNotModified();
            }
        }, 300000L);
    }

    @Override
    public void notifyMasksUpdated()
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyMasksUpdated();
        } else {
            mainHandler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    MaskControllerSingleton.super.notifyMasksUpdated();
                }
            });
        }
    }

    @Override
    public void notifyMasksChanged()
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyMasksChanged();
        } else {
            mainHandler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    MaskControllerSingleton.super.notifyMasksChanged();
                }
            });
        }
    }

    @Override
    public void notifyMaskUnpacked()
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyMaskUnpacked();
        } else {
            mainHandler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    MaskControllerSingleton.super.notifyMaskUnpacked();
                }
            });
        }
    }

    @Override
    public void useMask(final Mask mask)
    {
        // When a_2.ai with two empty strings returns true, the superclass runs directly. Otherwise
        // the superclass call is wrapped in a Callable whose null result is unused and passed to
        // a_2.a.
        if (a_2.ai("", ""))
        {
            super.useMask(mask);
            return;
        }
        a_2.a(new a_2.b_2(new Callable()
        {
            @Override
            public final Object call()
            {
                MaskControllerSingleton.super.useMask(mask);
                return null;
            }
        }, "", 0, "", "", true));
    }

    @Override
    public void fetchList()
            throws MaskController.NetworkException
    {
        // Both checks run before the superclass method, so if either throws, the superclass fetch
        // never starts and the exception reaches the caller. The same guard comes first in
        // saveToFile, parseMasks, prepareMasks, getUrl, applyAnswer, handleResponse and logError.
        a_2.g("MASKS");
        a_2.checkExecutor("NETWORK");
        super.fetchList();
    }

    @Override
    public void saveToFile(String source, File file)
            throws IOException
    {
        a_2.g("MASKS");
        a_2.checkExecutor("NETWORK");
        super.saveToFile(source, file);
    }

    @Override
    public void downloadMasks()
    {
        // Unlike useMask, this always goes through a_2.a and passes "MASKS" and "NETWORK", the
        // same strings that the guarded methods check. syncMasks and requestUpdate are built the
        // same way.
        a_2.a(new a_2.b_2(new Callable()
        {
            @Override
            public final Object call()
            {
                MaskControllerSingleton.super.downloadMasks();
                return null;
            }
        }, "", 0, "MASKS", "NETWORK", true));
    }

    @Override
    public void parseMasks()
            throws MaskController.DiskIOException, MaskController.NetworkException, MaskController.UnpackException
    {
        a_2.g("MASKS");
        a_2.checkExecutor("NETWORK");
        super.parseMasks();
    }

    @Override
    public void prepareMasks()
    {
        a_2.g("MASKS");
        a_2.checkExecutor("NETWORK");
        super.prepareMasks();
    }

    @Override
    public String getUrl()
    {
        a_2.g("MASKS");
        a_2.checkExecutor("NETWORK");
        return super.getUrl();
    }

    @Override
    public void applyAnswer(MasksAnswer answer)
    {
        a_2.g("MASKS");
        a_2.checkExecutor("NETWORK");
        super.applyAnswer(answer);
    }

    @Override
    public void syncMasks()
    {
        a_2.a(new a_2.b_2(new Callable()
        {
            @Override
            public final Object call()
            {
                MaskControllerSingleton.super.syncMasks();
                return null;
            }
        }, "", 0, "MASKS", "NETWORK", true));
    }

    @Override
    public void requestUpdate()
    {
        a_2.a(new a_2.b_2(new Callable()
        {
            @Override
            public final Object call()
            {
                MaskControllerSingleton.super.requestUpdate();
                return null;
            }
        }, "", 0, "MASKS", "NETWORK", true));
    }

    @Override
    public Subscription addListener(MaskController.MaskChangeListener listener)
    {
        // a_2.Az() runs before the listener is registered, as it does in the constructor and
        // before the current-mask and default-mask accessors.
        a_2.Az();
        return super.addListener(listener);
    }

    @Override
    public void handleResponse(Response response)
            throws IOException
    {
        a_2.g("MASKS");
        a_2.checkExecutor("NETWORK");
        super.handleResponse(response);
    }

    @Override
    public void logError(String error, String details)
    {
        a_2.g("MASKS");
        a_2.checkExecutor("NETWORK");
        super.logError(error, details);
    }

    @Override
    public void setCurrentMask(Mask mask)
    {
        a_2.Az();
        super.setCurrentMask(mask);
    }

    @Override
    public Mask getCurrentMask()
    {
        a_2.Az();
        return super.getCurrentMask();
    }

    @Override
    public Mask getDefaultMask()
    {
        a_2.Az();
        return super.getDefaultMask();
    }
}
