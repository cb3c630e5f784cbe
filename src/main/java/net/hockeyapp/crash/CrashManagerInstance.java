/*
 * Builds and holds the single CrashManagerInstance and fills in the CrashManager fields it depends
 * on. createInstance makes the object from the application context, then sets upgradeHistory, the
 * provider fields and context under the class lock. getInstance returns the stored instance or
 * creates one and calls afterInject_. Each provider builds its component from context_ when asked.
 */
package net.hockeyapp.crash;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.f;

import ru.pelraro.woof.DeviceInfoImpl;
import ru.pelraro.woof.VersionPreferences;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.util.ContactsProvider;

public final class CrashManagerInstance
    extends CrashManager {

  Context context_;

  private boolean waitingForAfterInject_ = true;

  /**
   * Holds the created singleton; it is a separate field from CrashManager.instance, which
   * saveException reads.
   */
  private static CrashManagerInstance instance_;

  private CrashManagerInstance(Context context) {
    super();
    org.androidannotations.api.a_2.Az();
    context_ = context;
  }

  public static CrashManagerInstance getInstance(final Context context) {
    if (org.androidannotations.api.a_2.Ay()) {
      final CrashManagerInstance _instance = createInstance(context);
      _instance.afterInject_();
      return _instance;
    } else {
      synchronized (CrashManagerInstance.class) {
        if (instance_ != null) {
          return instance_;
        }
      }
      return f.e(new Callable<CrashManagerInstance>() {
        public CrashManagerInstance call()
            throws Exception {
          final CrashManagerInstance _instance = createInstance(context);
          _instance.afterInject_();
          return _instance;
        }
      }
      );
    }
  }

  public static CrashManagerInstance createInstance(Context context) {
    // Returns the stored instance without locking when one already exists.
    if (instance_ != null) {
      return instance_;
    }
    // The notifier returned here is put back after wiring, leaving the caller's notifier in place
    // once createInstance returns.
    org.androidannotations.api.view.OnViewChangedNotifier onSubscribe = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
    synchronized (CrashManagerInstance.class) {
      // Uses the application context, which buildReport later casts to the application class; the
      // context passed in is not kept.
      CrashManagerInstance crashManagerInstance = new CrashManagerInstance(context.getApplicationContext());
      instance_ = crashManagerInstance;
      instance_.upgradeHistory = new VersionPreferences(instance_.context_);
      instance_.setProviders();
      // context is assigned after upgradeHistory and the providers, so every CrashManager field is
      // set when createInstance returns.
      instance_.context = instance_.context_;
    }
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onSubscribe);
    return instance_;
  }

  public void afterInject_() {
    if (waitingForAfterInject_) {
      waitingForAfterInject_ = false;
    }
  }

  /**
   * Each provider's override returns the component's getInstance for context_, so no component is
   * looked up until a report asks for it.
   */
  private void setProviders() {
    final CrashManagerInstance created = this;
    created.fastArrayPoolProvider = new org.androidannotations.api.e() {
      @Override
      public Object yd() {
        return ContactsProvider.getInstance(created.context_);
      }
    };
    created.profileProvider = new org.androidannotations.api.e() {
      @Override
      public Object yd() {
        return SingletonProfileStore.getInstance(created.context_);
      }
    };
    created.clProvider = new org.androidannotations.api.e() {
      @Override
      public Object yd() {
        return ContactsComponent.getInstance(created.context_);
      }
    };
    created.deviceIdProvider = new org.androidannotations.api.e() {
      @Override
      public Object yd() {
        return DeviceInfoImpl.getInstance(created.context_);
      }
    };
    created.httpProvider = new org.androidannotations.api.e() {
      @Override
      public Object yd() {
        return MaskStatsTracker.getInstance(created.context_);
      }
    };
  }

  // runs the upload as a short background task
  @Override
  public void submitStackTraces() {
    org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
      @Override
      public Object call() {
        // CrashManagerInstance.super is needed inside the anonymous Callable, where a plain super
        // would mean Object; calling submitStackTraces without it would schedule this override
        // again.
        CrashManagerInstance.super.submitStackTraces();
        return null;
      }
    }, "", 0, "", "SHORT_TASK", true)
    );
  }
}
