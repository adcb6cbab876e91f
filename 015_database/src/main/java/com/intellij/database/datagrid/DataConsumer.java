// Stand-in for the data grid platform: what receives the results of requests (columns, rows) from a producer.
package com.intellij.database.datagrid;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public interface DataConsumer {
  /** A result set's columns are known: rows follow through addRows. */
  default void setColumns(@NotNull GridDataRequest.Context context, int subQueryIndex, int resultSetIndex,
                          GridColumn @NotNull [] columns, int firstRowNumber) {
  }

  default void updateColumns(@NotNull GridDataRequest.Context context, GridColumn @NotNull [] columns) {
  }

  default void addRows(@NotNull GridDataRequest.Context context, @NotNull List<? extends GridRow> rows) {
  }

  default void afterLastRowAdded(@NotNull GridDataRequest.Context context, int total) {
  }

  default void setInReference(@NotNull GridDataRequest.Context context, @NotNull Object reference) {
  }

  default void setOutReferences(@NotNull GridDataRequest.Context context, @NotNull Set<Object> references) {
  }

  /** Consumers told of the results one after the other (none: the results go nowhere). */
  class Composite implements DataConsumer {
    private final List<DataConsumer> myConsumers;

    public Composite(DataConsumer @NotNull ... consumers) {
      myConsumers = List.of(consumers);
    }

    @Override
    public void setColumns(@NotNull GridDataRequest.Context context, int subQueryIndex, int resultSetIndex, GridColumn @NotNull [] columns,
                           int firstRowNumber) {
      for (DataConsumer c : myConsumers) c.setColumns(context, subQueryIndex, resultSetIndex, columns, firstRowNumber);
    }

    @Override
    public void updateColumns(@NotNull GridDataRequest.Context context, GridColumn @NotNull [] columns) {
      for (DataConsumer c : myConsumers) c.updateColumns(context, columns);
    }

    @Override
    public void addRows(@NotNull GridDataRequest.Context context, @NotNull List<? extends GridRow> rows) {
      for (DataConsumer c : myConsumers) c.addRows(context, rows);
    }

    @Override
    public void afterLastRowAdded(@NotNull GridDataRequest.Context context, int total) {
      for (DataConsumer c : myConsumers) c.afterLastRowAdded(context, total);
    }
  }

  /** A column of a JDBC result set. */
  class Column implements JdbcGridColumn {
    public final int columnNumber;
    public final String name;
    public final int type;
    public final String typeName;
    public final String javaClassName;
    public final int precision;
    public final int scale;
    public final String catalog;
    public final String schema;
    public final String table;
    public final Set<Attribute> attributes;

    public Column(int columnNumber, @Nullable String name, int type, @Nullable String typeName, @Nullable String javaClassName) {
      this(columnNumber, name, type, typeName, javaClassName, -1, -1, null, null, null);
    }

    public Column(int columnNumber, @Nullable String name, int type, @Nullable String typeName, @Nullable String javaClassName,
                  int precision, int scale, @Nullable String catalog, @Nullable String schema, @Nullable String table) {
      this(columnNumber, name, type, typeName, javaClassName, precision, scale, catalog, schema, table, Collections.emptySet());
    }

    public Column(int columnNumber, @Nullable String name, int type, @Nullable String typeName, @Nullable String javaClassName,
                  int precision, int scale, @Nullable String catalog, @Nullable String schema, @Nullable String table,
                  @NotNull Set<Attribute> attributes) {
      this.columnNumber = columnNumber;
      this.name = name;
      this.type = type;
      this.typeName = typeName;
      this.javaClassName = javaClassName;
      this.precision = precision;
      this.scale = scale;
      this.catalog = catalog;
      this.schema = schema;
      this.table = table;
      this.attributes = attributes.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(attributes));
    }

    @Override public @NotNull String getName() { return name; }
    @Override public int getColumnNumber() { return columnNumber; }
    @Override public int getType() { return type; }
    @Override public @Nullable String getTypeName() { return typeName; }
    @Override public @Nullable String getJavaClassName() { return javaClassName; }
    @Override public int getSize() { return precision; }
    @Override public int getScale() { return scale; }
    @Override public @Nullable String getCatalog() { return catalog; }
    @Override public @Nullable String getSchema() { return schema; }
    @Override public @Nullable String getTable() { return table; }
    @Override public @NotNull Set<ColumnDescriptor.Attribute> getAttributes() { return attributes; }

    @Override
    public boolean equals(Object o) {
      return o instanceof Column c && c.columnNumber == columnNumber && Objects.equals(c.name, name) && c.type == type &&
             Objects.equals(c.typeName, typeName) && Objects.equals(c.table, table);
    }

    @Override
    public int hashCode() {
      return Objects.hash(columnNumber, name, type);
    }

    @Override
    public String toString() {
      return name + " " + typeName;
    }
  }

  /** A row of a JDBC result set. */
  class Row implements GridRow {
    public final int rowNum;
    public final Object[] values;

    protected Row(int rowNum, Object @NotNull [] values) {
      this.rowNum = rowNum;
      this.values = values;
    }

    public static @NotNull Row create(int rowNum, Object @NotNull [] values) {
      return new Row(rowNum, values);
    }

    @Override public int getRowNum() { return rowNum; }
    @Override public @Nullable Object getValue(int columnNum) { return columnNum >= 0 && columnNum < values.length ? values[columnNum] : null; }
    @Override public int getSize() { return values.length; }
    @Override public void setValue(int columnNum, @Nullable Object value) { values[columnNum] = value; }

    @Override
    public String toString() {
      return rowNum + ": " + Arrays.toString(values);
    }
  }
}
