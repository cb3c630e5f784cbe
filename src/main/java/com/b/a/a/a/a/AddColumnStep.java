/*
 * Migration step that adds one column to an existing table by running an ALTER TABLE ... ADD
 * COLUMN statement on that table's database.
 */
package com.b.a.a.a.a;

import com.b.a.a.a.ColumnInfo;

public final class AddColumnStep
  implements MigrationStep
{
  final SchemaCreator creator;
  final Table table;
  final ColumnInfo columnInfo;
  final int version;
  
  public AddColumnStep(SchemaCreator paramSchemaCreator, Table paramTable, ColumnInfo paramColumnInfo, int paramInt)
  {
    this.creator = paramSchemaCreator;
    this.table = paramTable;
    this.columnInfo = paramColumnInfo;
    this.version = paramInt;
  }
  
  @Override
  public final void migrate()
  {
    Table localTable = this.table;
    ColumnInfo localColumnInfo = this.columnInfo;
    // A DEFAULT clause is added only when defaultValue is non-null. Example: table users, column
    // age of type INTEGER, empty constraints and default 0 gives ALTER TABLE 'users' ADD COLUMN
    // age INTEGER  DEFAULT 0.
    String str = localColumnInfo.defaultValue == null ? "" : " DEFAULT " + localColumnInfo.defaultValue;
    localTable.database.execSQL("ALTER TABLE '" + localTable.getName() + "' ADD COLUMN " + localColumnInfo.columnName + " " + localColumnInfo.columnType + " " + localColumnInfo.constraints + str);
  }
}
