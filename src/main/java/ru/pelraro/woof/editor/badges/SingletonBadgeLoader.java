/*
 * Provides the process-wide BadgeLoader and moves its work between threads. getInstance builds the
 * loader once on the application context and assigns every collaborator field BadgeLoader uses.
 * The remaining setup waits for BadgesServiceInjector.afterInject_, which clears
 * waitingForAfterInject_. loadBadges runs the load on the "NETWORK" executor, and both deliver
 * methods post to the main looper, so callers receive results on the main thread. The cache, parse
 * and fetch overrides call a_2.g() and a_2.checkExecutor before delegating unchanged.
 */
package ru.pelraro.woof.editor.badges;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileRequestSigner;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.editor.AsyncLocationFinder;
import ru.pelraro.woof.editor.CountersInjector;

public final class SingletonBadgeLoader extends BadgeLoader
{
  /**
   * Set inside getInstance, and later calls return it without taking the lock.
   */
  private static SingletonBadgeLoader instance;
  /**
   * Starts true and is cleared by BadgesServiceInjector.afterInject_, so that wiring runs only
   * once.
   */
  boolean waitingForAfterInject_ = true;
  /**
   * Bound to the main looper, so posted callbacks run on the UI thread whichever thread delivered
   * them.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private Context context_;

  private SingletonBadgeLoader(Context paramContext)
  {
    a_2.Az();
    this.context_ = paramContext;
  }

  public static SingletonBadgeLoader getInstance(Context paramContext)
  {
    if (instance != null)
      return instance;
    // The current notifier is replaced with null while the dependencies are built, then restored
    // afterwards.
    OnViewChangedNotifier localc1 = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
    synchronized (SingletonBadgeLoader.class)
    {
      // The application context is stored rather than the caller's, so the long-lived instance
      // does not keep an activity or service context.
      Context localContext = paramContext.getApplicationContext();
      SingletonBadgeLoader localSingletonBadgeLoader = new SingletonBadgeLoader(localContext);
      // instance is published before its fields are assigned below.
      instance = localSingletonBadgeLoader;
      localSingletonBadgeLoader.counters = CountersInjector.create(localSingletonBadgeLoader.context_);
      localSingletonBadgeLoader.profileController = SingletonProfileStore.createInstance(localSingletonBadgeLoader.context_);
      localSingletonBadgeLoader.urlSigner = SingletonProfileRequestSigner.getInstance(localSingletonBadgeLoader.context_);
      localSingletonBadgeLoader.locationProvider = AsyncLocationFinder.create(localSingletonBadgeLoader.context_);
      localSingletonBadgeLoader.badgesApi = MaskStatsTracker.getInstance(localSingletonBadgeLoader.context_);
      localSingletonBadgeLoader.context = localSingletonBadgeLoader.context_;
    }
    OnViewChangedNotifier.replaceNotifier(localc1);
    return instance;
  }

  @Override
  public final void deliverError(BadgeLoader.BadgeLoadCallback paramBadgeLoadCallback, Exception paramException)
  {
    final BadgeLoader.BadgeLoadCallback localBadgeLoadCallback = paramBadgeLoadCallback;
    final Exception localException = paramException;
    // The callback runs on a later main-looper turn, after this method has returned.
    this.mainHandler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        SingletonBadgeLoader.super.deliverError(localBadgeLoadCallback, localException);
      }
    });
  }

  @Override
  public final void deliverBadges(BadgeLoader.BadgeLoadCallback paramBadgeLoadCallback, List<Badge> paramList)
  {
    final BadgeLoader.BadgeLoadCallback localBadgeLoadCallback = paramBadgeLoadCallback;
    final List<Badge> localList = paramList;
    // The list is passed by reference and delivered on a later main-looper turn.
    this.mainHandler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        SingletonBadgeLoader.super.deliverBadges(localBadgeLoadCallback, localList);
      }
    });
  }

  @Override
  public final void loadBadges(BadgeLoader.BadgeLoadCallback paramBadgeLoadCallback)
  {
    // runs directly when already on the NETWORK serial executor, else queues there
    if (a_2.ai("", "NETWORK"))
    {
      super.loadBadges(paramBadgeLoadCallback);
    }
    else
    {
      final BadgeLoader.BadgeLoadCallback localBadgeLoadCallback = paramBadgeLoadCallback;
      // When the load is queued, this method returns at once, and the result arrives later through
      // the main-thread deliver methods.
      a_2.a(new a_2.b_2(new Callable()
      {
        @Override
        public final Object call()
        {
          SingletonBadgeLoader.super.loadBadges(localBadgeLoadCallback);
          return null;
        }
      }, "", 0, "", "NETWORK", true));
    }
  }

  @Override
  public final void saveCache(String paramString)
    throws IOException
  {
    a_2.g();
    // Unlike the other overrides, saveCache calls checkExecutor without an executor name.
    a_2.checkExecutor();
    super.saveCache(paramString);
  }

  @Override
  public final List<Badge> readCachedBadges()
    throws IOException
  {
    a_2.g();
    // readCachedBadges, getBadges, parseBadges and fetchBadgesJson are all called from
    // BadgeLoader.loadBadges, which runs on the NETWORK path.
    a_2.checkExecutor("NETWORK");
    return super.readCachedBadges();
  }

  @Override
  public final List<Badge> getBadges(Location paramLocation)
    throws IOException
  {
    a_2.g();
    a_2.checkExecutor("NETWORK");
    return super.getBadges(paramLocation);
  }

  @Override
  public final List<Badge> parseBadges(String paramString)
    throws IOException
  {
    a_2.g();
    a_2.checkExecutor("NETWORK");
    return super.parseBadges(paramString);
  }

  @Override
  public final String fetchBadgesJson(Location paramLocation)
    throws IOException
  {
    a_2.g();
    a_2.checkExecutor("NETWORK");
    return super.fetchBadgesJson(paramLocation);
  }
}
