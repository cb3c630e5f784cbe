/*
 * Builds a CountriesAdapter wired to the shared CachedCountriesXmlParser and a
 * SingletonProfileStore, then fills its lists from that parser. Each path creates the bean first
 * and then calls afterInject_, because the lists can only be copied once the parser is injected.
 * The adapter's favourites and full list come from whatever the parser has parsed at that moment.
 */
package ru.pelraro.woof.controller.registration2;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;

public final class CachedCountriesAdapter extends CountriesAdapter {
  private Context context_;

  private CachedCountriesAdapter(Context context) {
    org.androidannotations.api.a_2.Az();
    this.context_ = context;
  }

  /**
   * Both branches build the bean the same way, create and then afterInject_. The second branch
   * only wraps those steps in a Callable passed to f.e and returns that call's result.
   */
  public static CachedCountriesAdapter getInstance(final Context context) {
    if (org.androidannotations.api.a_2.Ay()) {
      CachedCountriesAdapter bean = create(context);
      bean.afterInject_();
      return bean;
    } else {
      return org.androidannotations.api.f.e(new Callable<CachedCountriesAdapter>() {
        @Override
        public CachedCountriesAdapter call() {
          final CachedCountriesAdapter bean = create(context);
          bean.afterInject_();
          return bean;
        }
      });
    }
  }

  public static CachedCountriesAdapter create(Context context) {
    CachedCountriesAdapter bean = new CachedCountriesAdapter(context);
    // The parser comes from CachedCountriesXmlParser.getInstance, so every adapter reads one
    // shared parsed list.
    bean.countriesParser = CachedCountriesXmlParser.getInstance(bean.context_);
    bean.profile = SingletonProfileStore.createInstance(bean.context_);
    return bean;
  }


  public final void afterInject_()
  {
    ((CachedCountriesXmlParser) countriesParser).afterInject_();
    ((SingletonProfileStore) profile).afterInject_();
    {
      // countriesParser.countries stays null until readXml meets a countries tag, and
      // ArrayList.addAll(null) throws NullPointerException. visibleCountries starts as the full
      // list, which matches the unfiltered state.
      allCountries.addAll(countriesParser.countries);
      visibleCountries.addAll(allCountries);
      favourites.addAll(countriesParser.favourites);
    }
  }
}
