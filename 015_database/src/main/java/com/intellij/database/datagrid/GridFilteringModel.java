// Stand-in for the data grid platform: the WHERE text of a grid whose filtering is done by the database.
package com.intellij.database.datagrid;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GridFilteringModel {
  @NotNull String getFilterText();

  @Nullable String getAppliedText();

  void setFilterText(@NotNull String text);

  void applyCurrentText();

  void setIgnoreCurrentText(boolean ignore);

  boolean isIgnoreCurrentText();

  @NotNull Document getFilterDocument();

  @NotNull List<String> getHistory();

  void setHistory(@NotNull List<String> history);
}
