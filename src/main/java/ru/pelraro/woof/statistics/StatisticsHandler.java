/*
 * Turns a call on a statistics interface into event data and delivers it. getInfo builds and
 * caches, per Method, the event name parts, parameter names and sender classes from the Stat and
 * Param annotations. toStrings converts the arguments, and performSend hands both to one shared
 * instance of each sender class. send does all of this in one step for St.send proxies.
 * DeferredStatisticsHandler uses getInfo and toStrings at capture time and performSend later.
 */
package ru.pelraro.woof.statistics;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ru.pelraro.util.ErrorReporter;

final class StatisticsHandler
{
  /**
   * Returned for DeferredStat methods called through St.send. The event has already been sent, so
   * a later send only reports an IllegalStateException through ErrorReporter.
   */
  private static final DeferredStat ILLEGAL_DEFFER = new DeferredStat()
  {
    @Override
    public final void send()
    {
      ErrorReporter.report(exception());
    }
    
    private void writeObject(ObjectOutputStream paramAnonymousObjectOutputStream)
    {
      throw exception();
    }
    
    private IllegalStateException exception()
    {
      return new IllegalStateException("Can't deffer stat - user St.deffer instead of St.send.");
    }
  };
  /**
   * Shared empty result for calls without arguments and for methods without parameters.
   */
  private static final String[] EMPTY_ARRAY = new String[0];
  private final ConcurrentMap<Method, MethodInfo> cachedSenders = new ConcurrentHashMap();
  private final Map<Class<?>, Sender> senders = new HashMap();
  
  // Walks outward from the method through its enclosing types: name parts are prepended until an
  // explicit name is met, and the innermost non-empty senders list is used.
  private MethodInfo createMethodInfo(Method paramMethod)
  {
    // Trace for Statistics.Snap.sentContact. The method has no Stat, so pass one adds
    // "sentContact". Snap has no Stat, so pass two adds "Snap". Statistics has name="" and senders
    // {Flurry}, so pass three adds nothing, completes the name and takes Flurry. With no further
    // enclosing class, the result is ([Snap, sentContact], [count], {Flurry}).
    Stat localStat = paramMethod.getAnnotation(Stat.class);
    ArrayList localArrayList = new ArrayList();
    Class[] localSenders = null;
    boolean nameComplete = false;
    Class localClass = null;
    for (;;)
    {
      Class[] currentSenders = localSenders;
      if ((currentSenders == null) && (localStat != null))
      {
        Class[] annotatedSenders = localStat.senders();
        if (annotatedSenders.length != 0) {
          currentSenders = annotatedSenders;
        }
      }
      if (!nameComplete)
      {
        String str;
        if (localClass == null) {
          str = paramMethod.getName();
        } else {
          str = localClass.getSimpleName();
        }
        if (localStat == null)
        {
          localArrayList.add(0, str);
        }
        else
        {
          String localName = localStat.name();
          // An explicit name, even an empty one, ends naming, so outer levels add nothing more. An
          // empty name also adds no part at this level.
          if (!localName.equals("ru.pelraro.woof.statistics.Stat.Default.Name"))
          {
            if (!localName.isEmpty()) {
              localArrayList.add(0, localName);
            }
            nameComplete = true;
          }
          else
          {
            String localPrefix = localStat.prefix();
            // With no explicit name, a prefix replaces the method or class name for this level
            // only. An empty prefix adds no part, and naming continues outward.
            if (!localPrefix.equals("ru.pelraro.woof.statistics.Stat.Default.Name")) {
              str = localPrefix;
            }
            if (!str.isEmpty()) {
              localArrayList.add(0, str);
            }
          }
        }
      }
      if (localClass == null) {
        localClass = paramMethod.getDeclaringClass();
      } else {
        localClass = localClass.getDeclaringClass();
      }
      if (localClass != null) {
        localStat = (Stat)localClass.getAnnotation(Stat.class);
      }
      if (localClass == null)
      {
        Annotation[][] arrayOfAnnotation = paramMethod.getParameterAnnotations();
        String[] arrayOfString = EMPTY_ARRAY;
        if (arrayOfAnnotation.length > 0)
        {
          arrayOfString = new String[arrayOfAnnotation.length];
          for (int i = 0; i < arrayOfString.length; i++) {
            try
            {
              // Every parameter must carry Param; otherwise building the info fails with
              // IllegalArgumentException.
              arrayOfString[i] = findParamName(arrayOfAnnotation[i]);
            }
            catch (IllegalArgumentException localIllegalArgumentException)
            {
              throw new IllegalArgumentException("No annotation for " + arrayOfString[i], localIllegalArgumentException);
            }
          }
        }
        return new MethodInfo(localArrayList, arrayOfString, currentSenders);
      }
      localSenders = currentSenders;
    }
  }
  
  /**
   * Returns the value of the first Param among a parameter's annotations and skips any other
   * annotations.
   */
  private String findParamName(Annotation[] paramArrayOfAnnotation)
  {
    int i = 0;
    int j = paramArrayOfAnnotation.length;
    while (i < j)
    {
      Annotation localAnnotation = paramArrayOfAnnotation[i];
      if (localAnnotation.annotationType() == Param.class) {
        return Param.class.cast(localAnnotation).value();
      }
      i++;
    }
    throw new IllegalArgumentException("No Param annotation on parameter");
  }
  
  final MethodInfo getInfo(Method paramMethod)
  {
    // On a miss, two threads may both build the info. putIfAbsent keeps the first one stored, and
    // both callers return that one.
    MethodInfo localMethodInfo2 = cachedSenders.get(paramMethod);
    MethodInfo localMethodInfo1 = localMethodInfo2;
    if (localMethodInfo2 == null)
    {
      localMethodInfo2 = createMethodInfo(paramMethod);
      localMethodInfo1 = cachedSenders.putIfAbsent(paramMethod, localMethodInfo2);
      if (localMethodInfo1 == null) {
        return localMethodInfo2;
      }
    }
    return localMethodInfo1;
  }
  
  final void performSend(MethodInfo paramMethodInfo, String[] paramArrayOfString)
  {
    // Each sender class in the info receives the same event and arguments, in array order.
    for (Class localClass : paramMethodInfo.getSender())
    {
      Sender localSender;
      synchronized (senders)
      {
        localSender = senders.get(localClass);
        // The first use of a class creates it through its no-argument constructor. A failure is
        // rethrown wrapped in a RuntimeException.
        if (localSender == null)
        {
          try
          {
            localSender = (Sender)localClass.newInstance();
          }
          catch (Exception localException)
          {
            throw new RuntimeException(localException);
          }
          senders.put(localClass, localSender);
        }
      }
      // The sender runs outside the lock, so a slow sender does not block other threads from
      // looking up their senders.
      localSender.send(paramMethodInfo, paramArrayOfString);
    }
  }
  
  public final Object send(Method paramMethod, Object[] paramArrayOfObject)
  {
    performSend(getInfo(paramMethod), toStrings(paramArrayOfObject));
    // Void methods get null. DeferredStat methods get ILLEGAL_DEFFER, because the event has
    // already gone out.
    if (paramMethod.getReturnType() == DeferredStat.class) {
      return ILLEGAL_DEFFER;
    }
    return null;
  }
  
  final String[] toStrings(Object[] paramArrayOfObject)
  {
    // Null or empty arguments give EMPTY_ARRAY. Null elements stay null, and Flurry later leaves
    // them out; for example, [3, null, true] becomes ["3", null, "true"].
    if ((paramArrayOfObject != null) && (paramArrayOfObject.length != 0))
    {
      String[] arrayOfString = new String[paramArrayOfObject.length];
      for (int i = 0; i < paramArrayOfObject.length; i++)
      {
        Object localObject = paramArrayOfObject[i];
        if (localObject != null) {
          arrayOfString[i] = String.valueOf(localObject);
        }
      }
      return arrayOfString;
    }
    return EMPTY_ARRAY;
  }
  
  public static class MethodInfo
    implements Serializable
  {
    /**
     * Name parts ordered from outermost to innermost, such as [Snap, sentContact]; Flurry joins
     * them with underscores.
     */
    private final List<String> eventName;
    private final String[] paramNames;
    private final Class<? extends Sender>[] sender;
    
    private MethodInfo(List<String> paramList, String[] paramArrayOfString, Class<? extends Sender>[] paramArrayOfClass)
    {
      eventName = paramList;
      paramNames = paramArrayOfString;
      sender = paramArrayOfClass;
    }
    
    public List<String> getEventName()
    {
      return eventName;
    }
    
    public String[] getParamNames()
    {
      return paramNames;
    }
    
    public Class<? extends Sender>[] getSender()
    {
      return sender;
    }
  }
}
