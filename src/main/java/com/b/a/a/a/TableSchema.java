/*
 * Immutable snapshot of a table's name, version, enabled flag and column list, filled from a
 * mutable Builder. The constructor copies the builder's columns into a new ArrayList and wraps
 * that in an unmodifiable view. As a result, columns added to the builder later never show up in
 * an existing TableSchema.
 */
package com.b.a.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TableSchema
{
  public final List<ColumnRef> columns;
  public final boolean enabled;
  public final String name;
  public final int version;
  
  public TableSchema(Builder paramBuilder, byte paramByte)
  {
    // The byte argument is ignored; this public constructor only forwards to the private one.
    this(paramBuilder);
  }
  
  private TableSchema(Builder paramBuilder)
  {
    this.version = paramBuilder.version;
    this.name = paramBuilder.name;
    this.columns = Collections.unmodifiableList(new ArrayList(paramBuilder.columns));
    this.enabled = paramBuilder.enabled;
  }
  
  public static final class ColumnRef
  {
    public final ColumnInfo column;
    public final boolean indexed;
    
    ColumnRef(ColumnInfo paramColumnInfo)
    {
      this.column = paramColumnInfo;
      // indexed is always set to false here, whatever the wrapped ColumnInfo's own indexed flag
      // says.
      this.indexed = false;
    }
  }
  
  public static final class Builder
  {
    final List<ColumnRef> columns = new ArrayList();
    public boolean enabled;
    public String name;
    public int version;
    
    public final Builder addColumn(ColumnInfo paramColumnInfo)
    {
      this.columns.add(new ColumnRef(paramColumnInfo));
      return this;
    }
  }
}
