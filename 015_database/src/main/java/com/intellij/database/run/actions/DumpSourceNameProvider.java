package com.intellij.database.run.actions;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The name a dumped source is exported under (the file's name, the result's title) and the query its rows are read with. */
public interface DumpSourceNameProvider<T> {
  @Nullable String getName(@NotNull T source);

  @Nullable String getQueryText(@NotNull T source);

  /** A grid's: its file's name or its result set's name; the query of its rows. */
  final class DataGridSourceNameProvider implements DumpSourceNameProvider<DataGrid> {
    public static final DataGridSourceNameProvider INSTANCE = new DataGridSourceNameProvider();

    private DataGridSourceNameProvider() {
    }

    @Override
    public @Nullable String getName(@NotNull DataGrid source) {
      VirtualFile file = GridUtil.getVirtualFile(source);
      return file != null ? file.getNameWithoutExtension() : DataGridUtil.getResultSetName(source.getProject(), source);
    }

    @Override
    public @Nullable String getQueryText(@NotNull DataGrid source) {
      return DataGridUtil.getQueryText(source);
    }
  }
}
