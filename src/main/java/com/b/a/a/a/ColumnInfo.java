/*
 * Immutable description of one table column, created only through ColumnInfo.ColumnBuilder.
 * build() checks the required fields, then the private constructor copies every builder field into
 * a final field. Each column records the version it first appears in and a drop version, and
 * SchemaDatabase.getVersion takes both into account.
 */
package com.b.a.a.a;

public final class ColumnInfo
{
  public final String columnName;
  public final String columnType;
  public final String constraints;
  public final String defaultValue;
  public final int dropVersion;
  public final boolean indexed;
  public final String refTableName;
  public final int sinceVersion;
  
  private ColumnInfo(ColumnBuilder paramColumnBuilder)
  {
    this.sinceVersion = paramColumnBuilder.sinceVersion;
    this.columnName = paramColumnBuilder.columnName;
    this.columnType = paramColumnBuilder.columnType;
    this.constraints = paramColumnBuilder.constraints;
    this.defaultValue = paramColumnBuilder.defaultValue;
    this.dropVersion = paramColumnBuilder.dropVersion;
    this.refTableName = paramColumnBuilder.refTableName;
    this.indexed = paramColumnBuilder.indexed;
  }
  
  public static class ColumnBuilder
  {
    public String columnName;
    public String columnType;
    public String constraints;
    public String defaultValue;
    int dropVersion;
    boolean indexed;
    String refTableName;
    public int sinceVersion;
    
    public ColumnBuilder()
    {
      // Defaults: a column exists from version 1 and has dropVersion -1. Because getVersion starts
      // at 1, -1 never raises the computed maximum. constraints starts as an empty string so that
      // AddColumnStep does not concatenate the text null into its SQL.
      this.sinceVersion = 1;
      this.constraints = "";
      this.dropVersion = -1;
    }
    
    /**
     * Only name and type are required: a missing one throws NullPointerException before any
     * ColumnInfo is created. defaultValue and refTableName may stay null.
     */
    public final ColumnInfo build()
    {
      if (this.columnName == null) {
        throw new NullPointerException();
      }
      if (this.columnType == null) {
        throw new NullPointerException();
      }
      return new ColumnInfo(this);
    }
    
    /**
     * Sets three fields in one call: the int goes to dropVersion, the string to refTableName and
     * the boolean to indexed. Returns the builder so calls can be chained.
     */
    public final ColumnBuilder setReference(int paramInt, String paramString, boolean paramBoolean)
    {
      this.dropVersion = paramInt;
      this.refTableName = paramString;
      this.indexed = paramBoolean;
      return this;
    }
  }
}
