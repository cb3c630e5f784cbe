/*
 * Supplies the database by opening it by name through an Android Context, creating it if it does
 * not exist yet.
 */
package com.b.a.a.a.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ContextDatabaseProvider
  implements DatabaseProvider
{
  private final Context context;
  private final String name;
  
  public ContextDatabaseProvider(Context paramContext, String paramString)
  {
    this.context = paramContext;
    this.name = paramString;
  }
  
  @Override
  public final SQLiteDatabase getDatabase()
  {
    // Mode 0 is Context.MODE_PRIVATE, and a null factory means the default cursor factory is used.
    // Each call opens a new handle.
    return this.context.openOrCreateDatabase(this.name, 0, null);
  }
}
