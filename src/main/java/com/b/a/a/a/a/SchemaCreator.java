/*
 * Creates every table of a SchemaDatabase from scratch, marking each one with the maximum int
 * version.
 */
package com.b.a.a.a.a;

import java.util.Iterator;

public final class SchemaCreator
{
  public final DatabaseProvider dbProvider;
  public final SchemaDatabase database;
  
  public SchemaCreator(DatabaseProvider paramDatabaseProvider, SchemaDatabase paramSchemaDatabase)
  {
    this.dbProvider = paramDatabaseProvider;
    this.database = paramSchemaDatabase;
  }
  
  public final void onCreate()
  {
    // getTables throws IllegalStateException until initialized is set, so onCreate must run only
    // after the database has been initialized.
    Iterator localIterator = this.database.getTables().iterator();
    while (localIterator.hasNext())
    {
      Table localTable = (Table)localIterator.next();
      // Every table is created and marked with Integer.MAX_VALUE, the highest version an int can
      // hold.
      localTable.database.execSQL(localTable.createSql(false, Integer.MAX_VALUE));
      localTable.setVersion(Integer.MAX_VALUE);
    }
  }
}
