package com.intellij.database.psi;

import com.intellij.database.model.RawDataSource;
import com.intellij.ide.dnd.DnDTarget;
import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a manager of data sources shows of them: the page that edits one, and what can be dropped on one in the explorer. */
public interface DataSourceManagerUi<T extends RawDataSource> {
  @NotNull Configurable createDataSourceEditor(@NotNull T dataSource);

  /** The drop target of the data source in the explorer; null: the explorer's own. */
  default @Nullable DnDTarget createDnDTarget(@NotNull T dataSource) {
    return null;
  }
}
