/*
 * Captures a statistics call without sending it. The event info and argument strings are worked
 * out now, and the returned DeferredStat passes them to St.SENDER when its send is called.
 */
package ru.pelraro.woof.statistics;

import java.lang.reflect.Method;

final class DeferredStatisticsHandler
{
  final DeferredStat deffer(Method paramMethod, Object[] paramArrayOfObject)
  {
    StatisticsHandler.MethodInfo localMethodInfo = St.SENDER.getInfo(paramMethod);
    // Arguments become strings at capture time, so later changes to the argument objects do not
    // change what is sent.
    String[] arrayOfString = St.SENDER.toStrings(paramArrayOfObject);
    return new DeferredStatImpl(localMethodInfo, arrayOfString);
  }
  
  private static class DeferredStatImpl
    implements DeferredStat
  {
    private final String[] args;
    private final StatisticsHandler.MethodInfo info;
    
    private DeferredStatImpl(StatisticsHandler.MethodInfo paramMethodInfo, String[] paramArrayOfString)
    {
      info = paramMethodInfo;
      args = paramArrayOfString;
    }
    
    @Override
    public void send()
    {
      St.SENDER.performSend(info, args);
    }
  }
}
