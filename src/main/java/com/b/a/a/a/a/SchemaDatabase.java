/*
 * Base class for a concrete schema. Subclasses supply the DAO bindings and the migrations, and the
 * shared maps and list hold DAOs and tables keyed by class. getTables refuses access until the
 * initialized flag is true, but getVersion reads the tables list without that check.
 */
package com.b.a.a.a.a;

import android.database.sqlite.SQLiteDatabase;

import com.b.a.a.a.ColumnInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SchemaDatabase
{
  /**
   * Starts false; getTables throws until something sets it to true.
   */
  public boolean initialized = false;
  public final Map<Class<?>, Object> daos = new HashMap();
  public final Map<Class<?>, Table<?>> tableByClass = new HashMap();
  public final List<Table<?>> tables = new ArrayList();
  
  public final List<Table<?>> getTables()
  {
    if (!this.initialized) {
      throw new IllegalStateException("Not initialized yet");
    }
    return Collections.unmodifiableList(this.tables);
  }
  
  // Highest version referenced by any table or any of its columns.
  public final int getVersion()
  {
    // Starting at 1 means an empty schema reports version 1 and a dropVersion of -1 never wins.
    // Example: a table at version 2 with columns since 1 and 3, one of them dropped at 4, yields
    // max(2, 1, 3, 4) = 4.
    int i = 1;
    Iterator localIterator = this.tables.iterator();
    while (localIterator.hasNext())
    {
      Table localTable = (Table)localIterator.next();
      i = Math.max(localTable.version, i);
      Iterator localIterator2 = localTable.getColumns().iterator();
      while (localIterator2.hasNext())
      {
        ColumnInfo localColumnInfo = (ColumnInfo)localIterator2.next();
        int j = Math.max(localColumnInfo.sinceVersion, i);
        i = Math.max(localColumnInfo.dropVersion, j);
      }
    }
    return i;
  }
  
  /**
   * Receives the SQLiteDatabase that every DAO is built over.
   */
  public abstract List<DaoBinding<?>> createDaos(SQLiteDatabase paramSQLiteDatabase);
  
  public abstract List<? extends Migration> createMigrations();
}
