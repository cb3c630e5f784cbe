/*
 * Source of the SQLiteDatabase that the schema code operates on.
 */
package com.b.a.a.a.a;

import android.database.sqlite.SQLiteDatabase;

public abstract interface DatabaseProvider
{
  public abstract SQLiteDatabase getDatabase();
}
