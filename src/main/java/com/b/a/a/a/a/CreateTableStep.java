/*
 * Migration step that creates its table at the version it was given.
 */
package com.b.a.a.a.a;

public final class CreateTableStep
  implements MigrationStep
{
  final SchemaCreator creator;
  final Table table;
  final int version;
  
  public CreateTableStep(SchemaCreator paramSchemaCreator, Table paramTable, int paramInt)
  {
    this.creator = paramSchemaCreator;
    this.table = paramTable;
    this.version = paramInt;
  }
  
  @Override
  public final void migrate()
  {
    Table localTable = this.table;
    int i = this.version;
    // The SQL runs before setVersion, so if execSQL throws, the version is never recorded on the
    // table.
    localTable.database.execSQL(localTable.createSql(true, i));
    localTable.setVersion(i);
  }
}
