package com.intellij.database.dbimport;

import com.intellij.database.data.types.BaseConversionGraph;
import com.intellij.database.data.types.LogicalType;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.extractors.TextInfo;
import com.intellij.database.remote.jdbc.LobInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The text of a cell's value: a text or a whole large text as it is, other values through the grid's conversion to text. */
public final class ObjectToTextConverter {
  private final @Nullable BaseConversionGraph myGraph;

  public ObjectToTextConverter(@Nullable BaseConversionGraph graph) {
    myGraph = graph;
  }

  /** Null for a null value, bytes and a large value that was not read whole. */
  public @Nullable String convert(@Nullable Object value, @NotNull GridColumn column) {
    if (value == null || value instanceof byte[] || value instanceof LobInfo.BlobInfo) return null;
    if (value instanceof TextInfo info) return info.text;
    if (value instanceof LobInfo.ClobInfo clob) return clob.isTruncated() ? null : clob.data;
    Object converted = myGraph == null ? value : myGraph.convert(value, LogicalType.TEXT);
    return converted == null ? null : converted.toString();
  }
}
