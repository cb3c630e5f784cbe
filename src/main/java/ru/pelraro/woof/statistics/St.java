/*
 * Entry point for sending statistics through interfaces: send and defer each return a cached proxy
 * for the given interface. A call on a send proxy goes to StatisticsHandler and is sent at once. A
 * call on a defer proxy only packs the event into the DeferredStat it returns, which sends the
 * event later when its own send is called.
 */
package ru.pelraro.woof.statistics;

import com.google.common.reflect.Reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class St
{
  static final DeferredStatisticsHandler DEFERRER = new DeferredStatisticsHandler();
  /**
   * Holds one proxy per interface class, so repeated defer calls return the same object. The
   * synchronized accessors guard it.
   */
  private static final Map<Class<?>, Object> DEFER = new HashMap();
  static final StatisticsHandler SENDER = new StatisticsHandler();
  private static final Map<Class<?>, Object> SEND = new HashMap();
  
  private static Object createDefer(Class<?> paramClass)
  {
    return Reflection.newProxy(paramClass, new InvocationHandler()
    {
      @Override
      public final Object invoke(Object paramAnonymousObject, Method paramAnonymousMethod, Object[] paramAnonymousArrayOfObject)
      {
        return St.DEFERRER.deffer(paramAnonymousMethod, paramAnonymousArrayOfObject);
      }
    });
  }
  
  private static Object createSend(Class<?> paramClass)
  {
    return Reflection.newProxy(paramClass, new InvocationHandler()
    {
      @Override
      public final Object invoke(Object paramAnonymousObject, Method paramAnonymousMethod, Object[] paramAnonymousArrayOfObject)
      {
        return St.SENDER.send(paramAnonymousMethod, paramAnonymousArrayOfObject);
      }
    });
  }
  
  /**
   * The class must be an interface for Guava's proxy. The handler builds a DeferredStat for every
   * call, whatever the method's declared return type.
   */
  public static synchronized <T> T defer(Class<T> paramClass)
  {
    Object localObject = DEFER.get(paramClass);
    if (localObject == null)
    {
      localObject = createDefer(paramClass);
      DEFER.put(paramClass, localObject);
    }
    return (T)localObject;
  }
  
  public static synchronized <T> T send(Class<T> paramClass)
  {
    Object localObject = SEND.get(paramClass);
    if (localObject == null)
    {
      localObject = createSend(paramClass);
      SEND.put(paramClass, localObject);
    }
    return (T)localObject;
  }
}
