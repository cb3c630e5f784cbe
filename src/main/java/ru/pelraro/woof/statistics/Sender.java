/*
 * Receives an event's info and its argument strings, aligned by index with getParamNames.
 */
package ru.pelraro.woof.statistics;

public abstract interface Sender
{
  public abstract void send(StatisticsHandler.MethodInfo paramMethodInfo, String[] paramArrayOfString);
}
