/*
 * Migration step that stores a creator, a table, a column and a version. When run, it passes its
 * column to the table's addColumn method.
 */
package com.b.a.a.a.a;

import com.b.a.a.a.ColumnInfo;

public final class CreateColumnIndexStep
  implements MigrationStep
{
  final SchemaCreator creator;
  final Table table;
  final ColumnInfo columnInfo;
  final int version;
  
  public CreateColumnIndexStep(SchemaCreator paramSchemaCreator, Table paramTable, ColumnInfo paramColumnInfo, int paramInt)
  {
    this.creator = paramSchemaCreator;
    this.table = paramTable;
    this.columnInfo = paramColumnInfo;
    this.version = paramInt;
  }
  
  @Override
  public final void migrate()
  {
    this.table.addColumn(this.columnInfo);
  }
}
