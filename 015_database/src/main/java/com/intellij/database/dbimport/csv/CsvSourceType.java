/*
 * Represents a CSV file as an import source, pairing a virtual file with a character count for
 * reading. createSource builds a CsvSource that opens the file through a supplier and passes along
 * the file's charset and length. A plain file has no producing data source, formatter or known
 * DBMS. createNewTable builds the target table and picks each column type from the grid rows'
 * content.
 */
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

public class CsvSourceType implements ImportAction.SourceType {
  private final VirtualFile myFile;
  /**
   * Handed unchanged to every CsvSource this type creates.
   */
  private final int myCharCount;

  public CsvSourceType(@NotNull VirtualFile file, int charCountToRead) {
    myFile = file;
    myCharCount = charCountToRead;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public @NotNull ReaderTask.Source createSource(@NotNull ImportInfo info) {
    // The stream is passed as a supplier, so CsvSource decides when to open it rather than
    // receiving an already open stream.
    return new CsvSource(() -> ImportUtil.getInputStream(myFile), myFile.getCharset(), info, myCharCount, myFile.getLength());
  }

  @Override
  public @Nullable DasDataSource getProducerSystem() {
    // A file has no database behind it, so there is no producer system to report; the formatter
    // creator and DBMS below are likewise absent or unknown.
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
    // Visible producers win when non-null, otherwise all descriptors are used; the index lambda
    // below reads from this same list, so column indexes must match it rather than descriptors.
    List<? extends ColumnDescriptor> producers = ObjectUtils.chooseNotNull(visibleProducers, descriptors);
    // Fails with NullPointerException here if no table could be instantiated.
    BasicModTable table = Objects.requireNonNull(ImportUtil.instantiateTable(context, model));
    table.setName(tableName);
    // Version and DBMS come from the import target in the context, since this source itself
    // reports Dbms.UNKNOWN.
    Version version = DbImplUtilCore.getDatabaseVersion(context.getDataSource());
    Dbms dbms = context.getDbms();
    // Each column type is inferred from that producer's values in rows, which may be null.
    ImportUtil.fillTableColumns(table, producers,
                                index -> ImportUtil.getPreferredTypeBasedOnContent(producers.get(index), rows, dbms, version));
    return table;
  }
}
