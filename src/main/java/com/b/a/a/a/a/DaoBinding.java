/*
 * Pairs an entity class with its Table and with a map of extra DAO objects keyed by their
 * interface class.
 */
package com.b.a.a.a.a;

import java.util.HashMap;
import java.util.Map;

public final class DaoBinding<E>
{
  public final Class<E> clazz;
  public final Map<Class<?>, Object> daos = new HashMap();
  public final Table<E> table;
  
  public DaoBinding(Class<E> paramClass, Table<E> paramTable)
  {
    this.clazz = paramClass;
    this.table = paramTable;
  }
  
  public final <T> DaoBinding<E> addDao(Class<T> paramClass, T paramT)
  {
    // A second addDao with the same class key replaces the earlier object.
    this.daos.put(paramClass, paramT);
    return this;
  }
}
