package com.intellij.database.dbimport.csv;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.actions.ImportAction;
import com.intellij.database.actions.ImportEditorContext;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.dbimport.ImportInfo;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.dbimport.ReaderTask;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.Version;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Import source backed by a CSV file; it has no producing database, so the DBMS is UNKNOWN and no
 * formatter is supplied.
 */
public class CsvSourceType implements ImportAction.SourceType {
  private final VirtualFile myFile;
  private final int myCharCount;

  /**
   * charCountToRead is passed unchanged to every CsvSource this type creates.
   */
  public CsvSourceType(@NotNull VirtualFile file, int charCountToRead) {
    myFile = file;
    myCharCount = charCountToRead;
  }

  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  @Override
  public @NotNull ReaderTask.Source createSource(@NotNull ImportInfo info) {
    // The stream is supplied lazily, so each created source reopens the file instead of sharing
    // one stream.
    return new CsvSource(() -> ImportUtil.getInputStream(myFile), myFile.getCharset(), info, myCharCount, myFile.getLength());
  }

  @Override
  public @Nullable DasDataSource getProducerSystem() {
    return null;
  }

  @Override
  public @Nullable FormatterCreator getFormatterCreator() {
    return null;
  }

  @Override
  public @NotNull String getDialogTitle() {
    return DatabaseBundle.message("import.0.file", myFile.getName());
  }

  @Override
  public @Nls @NotNull String getProducerName() {
    return myFile.getName();
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.UNKNOWN;
  }

  @Override
  public @NotNull BasicModTable createNewTable(@NotNull ImportEditorContext context,
                                               @NotNull BasicModModel model,
                                               @NotNull List<? extends ColumnDescriptor> descriptors,
                                               @Nullable List<? extends GridRow> rows,
                                               @Nullable List<? extends ColumnDescriptor> visibleProducers,
                                               @NotNull String tableName) {
    // Columns the user kept visible take precedence; all descriptors are used only when
    // visibleProducers is null.
    List<? extends ColumnDescriptor> columns = ObjectUtils.chooseNotNull(visibleProducers, descriptors);
    // Fails with NullPointerException when no table can be instantiated for this context and
    // model.
    BasicModTable table = Objects.requireNonNull(ImportUtil.instantiateTable(context, model));
    table.setName(tableName);
    Version version = DbImplUtilCore.getDatabaseVersion(context.getDataSource());
    Dbms dbms = context.getDbms();
    // The column type is inferred from sampled row content for the target DBMS and version; the
    // index is cast to int to look up the matching column.
    ImportUtil.fillTableColumns(table, columns, i -> {
      ColumnDescriptor columnDescriptor = columns.get((int)i);
      return ImportUtil.getPreferredTypeBasedOnContent(columnDescriptor, rows, dbms, version);
    });
    return table;
  }
}
