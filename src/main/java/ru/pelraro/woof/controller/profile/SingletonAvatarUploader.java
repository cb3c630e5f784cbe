/*
 * Process-wide AvatarUploader built on the application context, with its protocol from
 * WimController.createInstance. getInstance either builds and finishes the instance on the spot,
 * returns an existing one, or builds it inside a Callable passed to f.e. Listener notifications
 * are posted to the main thread. Each uploadAvatar form wraps the superclass call in a Callable
 * passed to a_2.a under a task tag; the four-argument form can also call it directly.
 */
package ru.pelraro.woof.controller.profile;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.f;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimController;

public final class SingletonAvatarUploader extends AvatarUploader {

	private static SingletonAvatarUploader instance;
	/**
	 * Makes afterInject_ one-shot per instance.
	 */
	private boolean waitingForAfterInject_ = true;

	/**
	 * Bound to the main Looper, so posted notifications run on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * createInstance passes the application context, so the singleton keeps no Activity.
	 */
	private Context context_;

	private SingletonAvatarUploader(Context context) {
		a_2.Az();
		this.context_ = context;
	}

	public static SingletonAvatarUploader getInstance(final Context context) {
		SingletonAvatarUploader uploader;
		// When a_2.Ay() is true, creation and afterInject_ both run on the calling thread;
		// afterInject_ does nothing after its first run.
		if (a_2.Ay()) {
			uploader = createInstance(context);
			uploader.afterInject_();
		} else {
			synchronized (SingletonAvatarUploader.class) {
				// An existing instance is returned without calling afterInject_ again.
				if (instance != null) {
					return instance;
				}
			}
			// Otherwise creation and afterInject_ run inside this Callable, and the value f.e
			// returns is handed back.
			uploader = f.e(new Callable<SingletonAvatarUploader>() {
				@Override
				public SingletonAvatarUploader call() {
					SingletonAvatarUploader created = SingletonAvatarUploader.createInstance(context);
					created.afterInject_();
					return created;
				}
			});
		}
		return uploader;
	}

	/**
	 * The first check runs outside the lock, so two threads that race here can each reach the
	 * lock, where the re-check lets only the first create an instance.
	 */
	public static SingletonAvatarUploader createInstance(final Context context) {
		SingletonAvatarUploader result;
		if (instance != null) {
			result = instance;
		} else {
			// The current OnViewChangedNotifier is set aside while the instance is built and put
			// back on both exit paths.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			synchronized (SingletonAvatarUploader.class) {
    if (instance != null) {
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
				SingletonAvatarUploader uploader = new SingletonAvatarUploader(context.getApplicationContext());
				instance = uploader;
				// protocol is wired only after the instance is stored; afterInject_ must still run
				// before the uploader is used.
				uploader.protocol = WimController.createInstance(uploader.context_);
			}
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
			result = instance;
		}
		return result;
	}

	/**
	 * Call only after createInstance has set protocol, since it casts protocol to WimController;
	 * repeated calls do nothing.
	 */
	public final void afterInject_() {
		if (waitingForAfterInject_) {
			waitingForAfterInject_ = false;
			((WimController) protocol).afterInject_();
		}
	}

	@Override
	public final void notifyError() {
	    // Because the call is posted, listeners run later on the main thread even when the upload
	    // ended there; they have not run yet when this returns.
	    mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // super is needed here so that the posted call does not re-enter this override and
                // post again.
                SingletonAvatarUploader.super.notifyError();
            }
        });
	}

	@Override
	public final void notifySuccess() {
	    mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SingletonAvatarUploader.super.notifySuccess();
            }
        });
	}

	@Override
	public final void uploadAvatar(final String imFile, final String imPath, final Rect imRect, final ProtoClient.OperationCallback callback) {
	    // Runs directly when a_2.ai returns true for the SHORT_TASK tag; otherwise the same call
	    // is wrapped and passed to a_2.a under SHORT_TASK.
	    if (a_2.ai("", "SHORT_TASK")) {
	        super.uploadAvatar(imFile, imPath, imRect, callback);
	    } else {
	        a_2.a(new a_2.b_2(new Callable() {
	            @Override
	            public Object call() throws Exception {
	                SingletonAvatarUploader.super.uploadAvatar(imFile, imPath, imRect, callback);
	                return null;
	            }
	        }, "", 0, "", "SHORT_TASK", true));
	    }
	}

	@Override
	public final void uploadAvatar(final byte[] image, final Rect rect) {
	    // The upload is a blocking request, so it runs on the "WIM" executor like the client's own.
	    a_2.a(new a_2.b_2(new Callable() {
	        @Override
	        public Object call() throws Exception {
	            SingletonAvatarUploader.super.uploadAvatar(image, rect);
	            return null;
	        }
	    }, "", 0, "", "WIM", true));
	}
}
