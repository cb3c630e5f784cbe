/*
 * Single shared AvatarLoader that wires its dependencies and moves callback delivery to the main
 * thread. createInstance builds the instance once from the application context under the class
 * lock, assigns apiComponent and context, and afterInject_ then creates the DiskCache in the app
 * cache directory. notifyCallbacks posts delivery to the main looper, so the worker threads never
 * call AvatarCallback themselves. The other overrides call into org.androidannotations.api helpers
 * before delegating.
 */
package ru.pelraro.woof.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.dao.UiContact;

@SuppressWarnings("all")
public final class AvatarLoaders extends AvatarLoader {
  private Context context_;

  /**
   * Bound to the main looper so posted callbacks run on the UI thread whatever thread posts them.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  private static AvatarLoaders instance = null;

  /**
   * createInstance and getInstance both call afterInject_ on the same object; this flag makes the
   * second call do nothing.
   */
  private boolean waitingForAfterInject_ = true;

  private AvatarLoaders(Context context) {
    org.androidannotations.api.a_2.Az();
    context_ = context;
  }

  public static AvatarLoaders getInstance(final Context context) {
    if (org.androidannotations.api.a_2.Ay()) {
      final AvatarLoaders instance = createInstance(context);
      instance.afterInject_();
      return instance;
    } else {
      synchronized(AvatarLoaders.class) {
        // Returns the existing instance; otherwise createInstance builds it, and both branches end
        // with the single shared instance.
        if (instance != null) {
          return instance;
        }
      }
      return org.androidannotations.api.f.e(new Callable<AvatarLoaders>() {
        @Override
        public AvatarLoaders call() {
          final AvatarLoaders instance = createInstance(context);
          instance.afterInject_();
          return instance;
        }
      });
    }
  }

  public static AvatarLoaders createInstance(Context context) {
    // The current view-change notifier is replaced with null while the instance is built and
    // restored afterwards.
    final org.androidannotations.api.view.OnViewChangedNotifier previous = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
    final AvatarLoaders result;
    synchronized(AvatarLoaders.class) {
      if (instance == null) {
        // Keeping the application context means the singleton holds no reference to the caller's
        // Activity or View context.
        final AvatarLoaders created = new AvatarLoaders(context.getApplicationContext());
        created.apiComponent = MaskStatsTracker.createWithoutAfterInject(created.context_);
        created.context = created.context_;
        created.afterInject_();
        instance = created;
      }
      result = instance;
    }
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
    return result;
  }

  @Override
  public final void notifyCallbacks(final UiContact contact, final Bitmap bm) {
    // Delivery runs later on the main thread, and the super method reads the callback map only
    // then, so callbacks removed in between are not called.
    mainHandler.post(new Runnable() {

      @Override
      public void run() {
        AvatarLoaders.super.notifyCallbacks(contact, bm);
      }
    });
  }

  public final void afterInject_() {
    if (waitingForAfterInject_) {
      waitingForAfterInject_ = false;
      ((MaskStatsTracker) apiComponent).afterInject_();
      // The disk cache exists only from here on, and deliverCached needs it, so injection must
      // finish before the first addCallback.
      diskCache = new DiskCache(context.getCacheDir());
    }
  }

  @Override
  public final void addCallback(UiContact contact, AvatarCallback cb) {
    org.androidannotations.api.a_2.Az();
    super.addCallback(contact, cb);
  }

  @Override
  public final void deliverCached(UiContact contact, AvatarCallback cb) {
    org.androidannotations.api.a_2.Az();
    super.deliverCached(contact, cb);
  }

  @Override
  @Nullable
  public final Bitmap getAvatar(UiContact contact) throws IOException {
    org.androidannotations.api.a_2.g();
    org.androidannotations.api.a_2.checkExecutor();
    return super.getAvatar(contact);
  }
}
