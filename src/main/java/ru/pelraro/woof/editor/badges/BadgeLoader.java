/*
 * Loads the badge list for the editor and hands it to a BadgeLoadCallback. loadBadges reads the
 * last known location only when fine location permission is granted. getBadges then either reuses
 * the cached list, while badges.json exists and the last update is under six hours old, or fetches
 * signed JSON, parses it, and stores the raw text, the update time and the parsed list.
 * filterBadges removes badges that the location or permission state rules out. An IOException on
 * that path falls back to readCachedBadges whatever the cache's age, and only a second failure
 * reaches deliverError. The collaborator fields are package-private and must be assigned before
 * use, as SingletonBadgeLoader.getInstance does.
 */
package ru.pelraro.woof.editor.badges;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.controller.profile.ProfileRequestSigner;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.editor.Counters;
import ru.pelraro.woof.editor.LocationFinder;
import ru.pelraro.woof.editor.badges.rules.RuleContext;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.PermissionUtils;
import ru.pelraro.woof.util.ViewUtils;

public class BadgeLoader
{
  /**
   * Cache lifetime is 6 hours, or 21,600,000 ms, and getBadges compares it against the
   * LAST_UPDATE_TIME counter.
   */
  private static final long cacheTtl = TimeUnit.HOURS.toMillis(6L);
  Context context;
  HttpClientProvider badgesApi;
  ProfileStore profileController;
  ProfileRequestSigner urlSigner;
  LocationFinder locationProvider;
  Counters counters;
  /**
   * The parsed list kept in memory is always swapped and read as a whole reference under
   * synchronized (this). An empty list sends readCachedBadges to the file.
   */
  private List<Badge> cachedBadges;

  public BadgeLoader()
  {
    this.cachedBadges = new ArrayList<>();
  }

  /**
   * Without the permission the location stays null, so fetchBadgesJson omits the coordinates and
   * filterBadges adds the permission badge.
   */
  void loadBadges(BadgeLoadCallback paramBadgeLoadCallback)
  {
    Location localLocation = null;
    if (PermissionUtils.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION"))
      localLocation = this.locationProvider.findLastKnownLocation();
    try
    {
      deliverBadges(paramBadgeLoadCallback, filterBadges(localLocation, getBadges(localLocation)));
      return;
    }
    catch (IOException localIOException1)
    {
      // This fallback ignores the six-hour limit, so a stale list from memory or file is still
      // delivered when the fetch or parse fails, and that list can be empty.
      try
      {
        deliverBadges(paramBadgeLoadCallback, readCachedBadges());
        return;
      }
      catch (IOException localIOException2)
      {
        // Only the second failure is reported, and the first IOException is not passed on.
        deliverError(paramBadgeLoadCallback, localIOException2);
      }
    }
  }

  /**
   * Subclasses override this hook; in this class the callback runs on the caller's thread, and
   * SingletonBadgeLoader reroutes it to the main thread.
   */
  void deliverBadges(BadgeLoadCallback paramBadgeLoadCallback, List<Badge> paramList)
  {
    paramBadgeLoadCallback.onBadgesLoaded(paramList);
  }

  /**
   * The exception is not forwarded, because onLoadFailed takes no arguments.
   */
  void deliverError(BadgeLoadCallback paramBadgeLoadCallback, Exception paramException)
  {
    paramBadgeLoadCallback.onLoadFailed();
  }

  List<Badge> getBadges(Location paramLocation)
    throws IOException
  {
    // The cache counts as fresh only if the file exists and the stored update time plus cacheTtl
    // is still in the future. A missing counter reads as 0 and is always stale. Example: a cache
    // updated at time T stays fresh until T + 21,600,000 ms.
    boolean bool = new File(cacheFilePath()).exists();
    int i = 0;
    if (bool)
    {
      Counters localCounters = this.counters;
      Counters.CounterKey localCounterKey = Counters.CounterName.LAST_UPDATE_TIME;
      long l2 = localCounters.preferences.getLong(localCounterKey.getKey(), 0L);
      long l3 = cacheTtl;
      long l4 = l2 + l3;
      long l5 = System.currentTimeMillis();
      if (l4 > l5)
        i = 1;
    }
    if (i != 0)
    {
      return readCachedBadges();
    }
    String str1 = fetchBadgesJson(paramLocation);
    List<Badge> localList = parseBadges(str1);
    // The raw JSON goes to disk, so readCachedBadges re-parses it with the same parseBadges rules.
    // The timestamp is written only after parsing and saving succeed, so a bad response leaves the
    // old update time in place.
    saveCache(str1);
    Counters localCounters1 = this.counters;
    Counters.CounterKey localCounterKey1 = Counters.CounterName.LAST_UPDATE_TIME;
    long l6 = System.currentTimeMillis();
    SharedPreferences.Editor localEditor = localCounters1.preferencesEditor;
    localEditor.putLong(localCounterKey1.getKey(), l6);
    localEditor.apply();
    // The in-memory list is replaced last, after the file and the counter are updated.
    synchronized (this)
    {
      this.cachedBadges = localList;
    }
    return localList;
  }

  List<Badge> readCachedBadges()
    throws IOException
  {
    List<Badge> localList1;
    synchronized (this)
    {
      localList1 = this.cachedBadges;
    }
    // An empty in-memory list triggers the file read, so a list that parsed as empty is read from
    // disk again on each call.
    if (localList1.isEmpty())
    {
      File localFile = new File(cacheFilePath());
      if (!localFile.exists())
      {
        localList1 = Collections.emptyList();
      }
      else
      {
        String str = IoUtils.readFileToString(localFile);
        // An empty file gives an empty list without parsing and leaves the in-memory cache
        // untouched.
        if (TextUtils.isEmpty(str))
        {
          localList1 = Collections.emptyList();
        }
        else
        {
          localList1 = parseBadges(str);
          synchronized (this)
          {
            this.cachedBadges = localList1;
          }
        }
      }
    }
    return localList1;
  }

  void saveCache(String paramString)
    throws IOException
  {
    // An empty or null body is never written, so it cannot overwrite an existing cache file.
    if (!TextUtils.isEmpty(paramString))
      IoUtils.writeString(new File(cacheFilePath()), paramString);
  }

  private String cacheFilePath()
  {
    // This one fixed path in the app cache directory is shared by saveCache, readCachedBadges and
    // the freshness check in getBadges.
    String str = this.context.getCacheDir().getAbsolutePath();
    return str + "/badges.json";
  }

  String fetchBadgesJson(Location paramLocation)
    throws IOException
  {
    Response localResponse = null;
    Locale localLocale = Locale.getDefault();
    // The lang value is the locale language, an underscore, then whatever getDensityBucket
    // returns, for example "ru_" followed by the bucket.
    String str1 = localLocale.getLanguage() + "_" + ViewUtils.getDensityBucket(this.context);
    String str2 = ViewUtils.getImageSize(this.context);
    String str3;
    // Without a location the query carries only lang and size. With one it also carries lat and
    // long in decimal degrees.
    if (paramLocation == null)
      str3 = "https://api.badges.example/badge/list?lang=" + str1 + "&size=" + str2;
    else
      str3 = "https://api.badges.example/badge/list?lat=" + paramLocation.getLatitude() + "&long=" + paramLocation.getLongitude() + "&lang=" + str1 + "&size=" + str2;
    String str4;
    try
    {
      // Any failure while signing, checked or unchecked, becomes an IOException, so loadBadges
      // falls back to the cache.
      str4 = this.urlSigner.signGet(str3);
    }
    catch (Exception localException)
    {
      throw new IOException("can't get url", localException);
    }
    Request localRequest = new Request.Builder().url(str4).method("GET", null).build();
    try
    {
      localResponse = this.badgesApi.client.newCall(localRequest).execute();
      // Any non-2xx status throws with the code in the message, for example "bad response: 500".
      if (!localResponse.isSuccessful())
        throw new IOException("bad response: " + localResponse.code());
      // The body is read fully into a string before the finally block closes it.
      return localResponse.body().string();
    }
    finally
    {
      // localResponse is still null when execute throws, so only a response that was received gets
      // closed.
      if (localResponse != null)
        ViewUtils.closeQuietly(localResponse.body());
    }
  }

  List<Badge> parseBadges(String paramString)
    throws IOException
  {
    try
    {
      // The result stays empty when status is not 200 or data is absent. Only a null parse result
      // throws.
      List<Badge> localObject = Collections.emptyList();
      Gson localGson = GsonProvider.getGson();
      BadgesResponse localBadgesResponse = localGson.fromJson(paramString, BadgesResponse.class);
      if (localBadgesResponse == null)
        throw new IOException("empty response");
      if ((localBadgesResponse.status == 200) && (localBadgesResponse.data != null))
      {
        List<Badge> localList1 = localBadgesResponse.data.frames;
        List<Badge> localList2 = localBadgesResponse.data.badges;
        int i = localList1 != null ? localList1.size() : 0;
        int j = localList2 != null ? localList2.size() : 0;
        // Frames come first, then regular badges; the capacity is the sum of both sizes, with
        // null lists counted as 0.
        ArrayList<Badge> localArrayList = new ArrayList<>(i + j);
        addBadgesWithBaseUrl(localArrayList, localBadgesResponse, localList1);
        addBadgesWithBaseUrl(localArrayList, localBadgesResponse, localList2);
        localObject = localArrayList;
      }
      return localObject;
    }
    catch (JsonParseException localJsonParseException)
    {
      // Malformed JSON surfaces as an IOException, which loadBadges treats the same as a network
      // failure.
      throw new IOException(localJsonParseException);
    }
  }

  /**
   * Appends each badge of the source list in order after setting its baseImageUrl to the
   * response's data.baseUrl. The Badge objects are changed in place, not copied. A null source
   * list adds nothing.
   */
  private static void addBadgesWithBaseUrl(List<Badge> paramList, BadgesResponse paramBadgesResponse, List<Badge> paramList1)
  {
    if (paramList1 != null)
    {
      Iterator<Badge> localIterator = paramList1.iterator();
      while (localIterator.hasNext())
      {
        Badge localBadge = localIterator.next();
        String str = paramBadgesResponse.data.baseUrl;
        localBadge.baseImageUrl = str;
        paramList.add(localBadge);
      }
    }
  }

  /**
   * Returns the badges to show. When fine location is not granted, the permission badge comes
   * first and geo badges are dropped. Every other fetched badge is kept if it has no rule or its
   * rule matches a RuleContext built from the location. Example: without permission, a list of one
   * geo badge and one non-geo badge with no rule gives [PERMISSION, that non-geo badge].
   */
  private List<Badge> filterBadges(Location paramLocation, List<Badge> paramList)
  {
    // becomes 0 when location permission is missing; geo badges are then skipped
    int i = 1;
    ArrayList<Badge> localArrayList = new ArrayList<>();
    Object[] arrayOfObject1 = new Object[1];
    arrayOfObject1[0] = paramLocation;
    Logger.logInfo(AppFeature.EDITOR, "BADGES: match badges for location:{}", arrayOfObject1);
    try
    {
      if (!PermissionUtils.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION"))
      {
        Logger.logInfo(AppFeature.EDITOR, "BADGES: add permission badge");
        localArrayList.add(Badge.PERMISSION);
        i = 0;
      }
      RuleContext.RuleContextBuilder localRuleContextBuilder = new RuleContext.RuleContextBuilder();
      localRuleContextBuilder.location = paramLocation;
      // The location may be null here, and each Rule's matches decides how to treat that.
      RuleContext localRuleContext = new RuleContext(localRuleContextBuilder, (byte)0);
      Iterator<Badge> localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        Badge localBadge = localIterator.next();
        if ((localBadge.getCategory() == Badge.Category.geo && i == 0) || (localBadge.rule != null && !localBadge.rule.matches(localRuleContext)))
          continue;
        Object[] arrayOfObject2 = new Object[1];
        arrayOfObject2[0] = localBadge;
        Logger.logInfo(AppFeature.EDITOR, "BADGES: add suitable badge {}", arrayOfObject2);
        localArrayList.add(localBadge);
      }
    }
    catch (Throwable localThrowable)
    {
      // Any error, including one thrown by a rule, is reported, and the badges gathered so far are
      // returned instead of failing the load.
      ErrorReporter.report(localThrowable);
    }
    return localArrayList;
  }

  /**
   * Receives either the filtered list or a failure signal that carries no details.
   */
  public static abstract interface BadgeLoadCallback
  {
    public abstract void onBadgesLoaded(List<Badge> paramList);

    public abstract void onLoadFailed();
  }
}
