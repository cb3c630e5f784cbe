/*
 * Sender that logs events to Flurry. The event name parts are joined with underscores, and the
 * arguments become event parameters keyed by their Param names.
 */
package ru.pelraro.woof.statistics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.common.base.Joiner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.woof.util.Logger;

public class Flurry
  implements Sender
{
  private final Joiner joiner = Joiner.on('_');
  
  public static void init(Context paramContext)
  {
    new FlurryAgent.Builder().build(paramContext, "YOUR_FLURRY_API_KEY");
  }
  
  /**
   * Pairs names with values by index and leaves out parameters whose value is null; for names
   * [Name, BySwipe] and values ["dog", null], the map is {Name=dog}.
   */
  private Map<String, String> getParams(String[] paramArrayOfString1, String[] paramArrayOfString2)
  {
    HashMap localHashMap = new HashMap();
    for (int i = 0; i < paramArrayOfString1.length; i++)
    {
      String str = paramArrayOfString2[i];
      if (str != null) {
        localHashMap.put(paramArrayOfString1[i], str);
      }
    }
    return localHashMap;
  }
  
  private String getName(List<String> paramList)
  {
    return joiner.join(paramList);
  }
  
  @Override
  public void send(StatisticsHandler.MethodInfo paramMethodInfo, String[] paramArrayOfString)
  {
    String name = getName(paramMethodInfo.getEventName());
    // With no arguments, the event is logged by its name alone, for example "Screen_camera".
    if (paramArrayOfString.length == 0)
    {
      Logger.logStatistics("Flurry {}", name);
      FlurryAgent.logEvent(name);
      return;
    }
    Map<String, String> params = getParams(paramMethodInfo.getParamNames(), paramArrayOfString);
    Logger.logStatistics("Flurry {}, {}", name, params);
    FlurryAgent.logEvent(name, params);
  }
}
