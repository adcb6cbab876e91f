// Stand-in for the data grid platform: what happens in grids (selection, content, edits).
package com.intellij.database.datagrid;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface DataGridListener extends EventListener {
  Topic<DataGridListener> TOPIC = Topic.create("Data grid events", DataGridListener.class);

  default void onSelectionChanged(@NotNull DataGrid dataGrid) {
  }

  default void onContentChanged(@NotNull DataGrid dataGrid, @org.jetbrains.annotations.Nullable GridRequestSource.RequestPlace place) {
  }

  default void onCellDisplayTypeChanged(@NotNull ModelIndex<GridColumn> columnIdx, @NotNull com.intellij.database.extractors.DisplayType type) {
  }

  default void onValueEdited(@NotNull DataGrid dataGrid, @org.jetbrains.annotations.Nullable Object object) {
  }
}
