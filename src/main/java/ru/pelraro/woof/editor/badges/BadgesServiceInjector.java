/*
 * Builds the BadgeCollection backed by the shared SingletonBadgeLoader. create only assigns
 * badgeService, and afterInject_ must follow it. afterInject_ completes the loader's one-time
 * wiring: the counters' preferences, then the afterInject_ of the profile store, the request
 * signer and the HTTP client provider, and it calls refresh last. The public overrides add an
 * a_2.Az() call and otherwise delegate to BadgeCollection unchanged.
 */
package ru.pelraro.woof.editor.badges;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.a_2;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileRequestSigner;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.editor.CountersInjector;

public final class BadgesServiceInjector
  extends BadgeCollection
{
  private Context context_;

  private BadgesServiceInjector(Context paramContext)
  {
    a_2.Az();
    this.context_ = paramContext;
  }

  public static BadgesServiceInjector create(Context paramContext)
  {
    BadgesServiceInjector localBadgesServiceInjector = new BadgesServiceInjector(paramContext);
    // Every collection created this way shares the same loader instance.
    localBadgesServiceInjector.badgeService = SingletonBadgeLoader.getInstance(localBadgesServiceInjector.context_);
    return localBadgesServiceInjector;
  }

  public final void afterInject_()
  {
    SingletonBadgeLoader localSingletonBadgeLoader = (SingletonBadgeLoader)this.badgeService;
    // The flag lets only the first afterInject_ on the shared loader run this setup, and later
    // collections go straight to refresh.
    if (localSingletonBadgeLoader.waitingForAfterInject_)
    {
      localSingletonBadgeLoader.waitingForAfterInject_ = false;
      CountersInjector localCountersInjector = (CountersInjector)localSingletonBadgeLoader.counters;
      if (localCountersInjector.waitingForAfterInject_)
      {
        localCountersInjector.waitingForAfterInject_ = false;
        // The counters receive the private "counters" preferences and their editor, which
        // BadgeLoader.getBadges reads and writes for the last update time.
        localCountersInjector.preferences = localCountersInjector.context.getSharedPreferences("counters", Context.MODE_PRIVATE);
        localCountersInjector.preferencesEditor = localCountersInjector.preferences.edit();
      }
      ((SingletonProfileStore)localSingletonBadgeLoader.profileController).afterInject_();
      ((SingletonProfileRequestSigner)localSingletonBadgeLoader.urlSigner).afterInject_();
      ((MaskStatsTracker)localSingletonBadgeLoader.badgesApi).afterInject_();
    }
    // refresh runs on every call, after any setup above.
    refresh();
  }

  @Override
  public final List<Badge.Category> getCategories()
  {
    a_2.Az();
    return super.getCategories();
  }

  @Override
  public final Subscription loadBadges(Runnable paramRunnable)
  {
    a_2.Az();
    return super.loadBadges(paramRunnable);
  }

  @Override
  public final List<Badge> getBadges()
  {
    a_2.Az();
    return super.getBadges();
  }

  @Override
  public final void refresh()
  {
    a_2.Az();
    super.refresh();
  }

  @Override
  public final Subscription addUpdateListener(BadgeCollection.BadgesUpdateListener paramBadgeListener)
  {
    a_2.Az();
    return super.addUpdateListener(paramBadgeListener);
  }

  @Override
  public final int countByCategory(Badge.Category paramBadgeType)
  {
    a_2.Az();
    return super.countByCategory(paramBadgeType);
  }
}
