/*
 * Base for import sources whose rows come from a query on a database data source. It holds the
 * producer data source, the query text, an optional table and the search path used for that query.
 * When no search path is given, the constructor derives one from the data source and table. The
 * default query for a table is the DML generator's all-columns statement, and isDefaultQuery
 * compares the stored query against it. createNewTable builds a target table in the consumer
 * model, naming each column's SQL type by mapping the producer column's domain onto the consumer
 * DBMS and version.
 */
package com.intellij.database.dbimport;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.actions.ImportAction;
import com.intellij.database.actions.ImportEditorContext;
import com.intellij.database.data.types.BaseDomainRegistry;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbTable;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.ObjectUtils;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDataSourceType implements ImportAction.SourceType {
  protected final LocalDataSource myProducerLocalDataSource;
  protected final DbDataSource myProducerSource;
  /**
   * Shown to the user both as the producer name and inside the import dialog title.
   */
  @NlsSafe private final String myProducerName;
  private final DbTable myTable;
  private final String myQueryText;
  private final SearchPath mySearchPath;
  private final FormatterCreator myFormatterCreator;

  /**
   * @param searchPath pass <code>null</code> to derive the search path from the data source and table
   */
  protected AbstractDataSourceType(@NotNull DbDataSource dataSource,
                                   @NotNull LocalDataSource localDataSource,
                                   @NotNull String producerName,
                                   @NotNull String queryText,
                                   @Nullable DbTable table,
                                   @Nullable SearchPath searchPath,
                                   @NotNull FormatterCreator formatterCreator) {
    myProducerLocalDataSource = localDataSource;
    myProducerSource = dataSource;
    myProducerName = producerName;
    myTable = table;
    myQueryText = queryText;
    myFormatterCreator = formatterCreator;
    // A derived search path can itself be null, for example when no switchable object is found for
    // the data source and table.
    mySearchPath = searchPath == null ? getSearchPath(dataSource, myTable) : searchPath;
  }

  public @NotNull String getQueryText() {
    return myQueryText;
  }

  public boolean isDefaultQuery() {
    final DbTable t = getTable();
    // False when there is no table; otherwise the stored text must match the regenerated statement
    // character for character, so even a whitespace edit makes the query non-default.
    return t != null && myQueryText.equals(getQueryText(t, myProducerLocalDataSource));
  }

  public @NotNull FormatterCreator getFormatterCreator() {
    return myFormatterCreator;
  }

  public @Nullable DbTable getTable() {
    return myTable;
  }

  public @Nullable SearchPath getSearchPath() {
    return mySearchPath;
  }

  @Override
  public @NotNull String getDialogTitle() {
    return DatabaseBundle.message("import.table", myProducerName);
  }

  @Override
  public @Nls
  @NotNull String getProducerName() {
    return myProducerName;
  }

  public @NotNull DasDataSource getProducerSystem() {
    return myProducerLocalDataSource;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return myProducerLocalDataSource.getDbms();
  }

  /**
   * Looks up the producer column at idx and resolves its domain for the producer DBMS and version.
   * It maps that domain onto the consumer DBMS and version, and lets ImportUtil render the SQL
   * type name, passing along the sample rows, which may be null.
   */
  private @NotNull String getTypeName(@NotNull ImportEditorContext context,
                                      @Nullable List<? extends GridRow> rows,
                                      List<? extends ColumnDescriptor> producerCols,
                                      int idx) {
    final ColumnDescriptor columnDescriptor = producerCols.get(idx);
    Dbms producerDbms = myProducerLocalDataSource.getDbms();
    Version producerDbVer = DbImplUtilCore.getDatabaseVersion(myProducerLocalDataSource);
    Dbms consumerDbms = context.getDbms();
    Version consumerDbVer = DbImplUtilCore.getDatabaseVersion(context.getDataSource());
    Domain producerDomain = BaseDomainRegistry.getDomain(producerDbms, myProducerLocalDataSource.getVersion(), columnDescriptor, false);
    Domain consumerDomain = ImportUtilCore.getConsumerDomain(producerDbms, consumerDbms, consumerDbVer, producerDomain);
    return ImportUtil.getSqlTypeName(consumerDomain, columnDescriptor, rows, producerDbms, context.getDbms(),
                                     consumerDbVer);
  }

  public @NotNull BasicModTable createNewTable(@NotNull ImportEditorContext context,
                                               @NotNull BasicModModel model,
                                               @NotNull List<? extends ColumnDescriptor> descriptors,
                                               @Nullable List<? extends GridRow> rows,
                                               @Nullable List<? extends ColumnDescriptor> producerCols,
                                               @NotNull String tableName) {
    // If no producer columns are given, the target descriptors stand in for them; only this list
    // drives column creation below.
    producerCols = ObjectUtils.chooseNotNull(producerCols, descriptors);
    // Throws NullPointerException if ImportUtil cannot instantiate a table for this context and
    // model.
    BasicModTable table = Objects.requireNonNull(ImportUtil.instantiateTable(context, model));
    table.setName(tableName);
    // The parameter was reassigned above, so the lambda needs this effectively final copy.
    List<? extends ColumnDescriptor> finalProducerCols = producerCols;
    // Each column index passed to the callback is an index into finalProducerCols, the same list
    // getTypeName reads.
    ImportUtil.fillTableColumns(table, producerCols, (idx) -> getTypeName(context, rows, finalProducerCols, idx));
    return table;
  }

  /**
   * Generates an all-columns statement for the table, using the data source's DBMS and version and
   * a UI-execution builder, and returns only its statement text.
   */
  protected static @NotNull String getQueryText(@NotNull DasTable table, @NotNull LocalDataSource datasource) {
    return DmlUtilKt.dmlGenerator(datasource.getDbms()).generate(DmlTaskKt.allColumns(table)
                                                                   .version(datasource.getVersion())
                                                                   .build(DbImplUtilCore.createBuilderForUIExec(datasource.getDbms(), table)))
      .getStatement();
  }

  private static @Nullable SearchPath getSearchPath(@NotNull DbDataSource producerDataSource, @Nullable final DasTable table) {
    // Converts the object that DbImplUtilCore picks for switching into a search path; table may be
    // null here.
    return ObjectPaths.searchPathOf(DbImplUtilCore.getSearchPathObjectForSwitch(producerDataSource, table));
  }
}
