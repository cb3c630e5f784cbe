/*
 * A statistics event captured for later use; calling send logs it, and NO_STAT does nothing.
 */
package ru.pelraro.woof.statistics;

import java.io.Serializable;

public abstract interface DeferredStat
  extends Serializable
{
  public static final DeferredStat NO_STAT = new DeferredStat()
  {
    @Override
    public final void send() {}
  };
  
  public abstract void send();
}
