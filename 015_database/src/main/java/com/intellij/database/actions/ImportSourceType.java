package com.intellij.database.actions;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** What an import reads from: its database system, the data source it reads (if any) and the table it makes for new data. */
public interface ImportSourceType {
  @NotNull Dbms getDbms();

  /** The data source the rows come from, or null for a file. */
  @Nullable DasDataSource getProducerSystem();

  /** How the source's values are formatted as text, or null when they are text already. */
  @Nullable FormatterCreator getFormatterCreator();

  /** A new table in the model, named and with one column per source column, typed for the target of the context. */
  @NotNull BasicModTable createNewTable(@NotNull ImportEditorContext context,
                                        @NotNull BasicModModel model,
                                        @NotNull List<? extends ColumnDescriptor> descriptors,
                                        @Nullable List<? extends GridRow> rows,
                                        @Nullable List<? extends ColumnDescriptor> producerCols,
                                        @NotNull String tableName);
}
