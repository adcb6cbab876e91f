// Stand-in for the data grid platform: a hook-up of database data: its requests run in a database session; the query of a
// page is made from the table shown (or is the console's query).
package com.intellij.database.datagrid;

import com.intellij.database.Dbms;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.GridTablesModel;
import com.intellij.openapi.project.Project;
import com.intellij.sql.psi.SqlTableType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

public class DatabaseGridDataHookUp extends DataBusGridDataHookUp {
  protected DatabaseSession mySession;
  protected final DatabaseDepartment myDepartment;
  private GridTablesModel myTablesModel;
  private SqlTableType myTableType;
  /** The edits of the grid, for a hook-up whose data can be changed (a table's); null when it is read-only. */
  protected DatabaseMutator myMutator;

  public DatabaseGridDataHookUp(@NotNull Project project, @NotNull DatabaseSession session, @NotNull DatabaseDepartment department,
                                @NotNull ValuesEquality equality,
                                @Nullable Function<? super DataGridListModel, ? extends MutationsStorage> mutationsStorage) {
    super(project, session.getMessageBus(), equality, mutationsStorage);
    mySession = session;
    myDepartment = department;
  }

  public @NotNull DatabaseSession getSession() {
    return mySession;
  }

  public void setSession(@NotNull DatabaseSession session) {
    mySession = session;
    setMessageBus(session.getMessageBus());
  }

  public @NotNull DatabaseDepartment getDepartment() {
    return myDepartment;
  }

  public @NotNull LocalDataSource getLocalDataSource() {
    return mySession.getConnectionPoint().getDataSource();
  }

  @Override
  public @NotNull DbDataSource getDataSource() {
    LocalDataSource local = getLocalDataSource();
    DbDataSource ds = DbImplUtilCore.getDbDataSource(getProject(), local);
    if (ds == null) throw new IllegalStateException("no data source " + local.getName() + " in the project");
    return ds;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return getLocalDataSource().getDbms();
  }

  @Override
  public @Nullable DatabaseMutator getMutator() {
    return myMutator;
  }

  /** The grid's data as asked: the rows hold their edited values (the mutator keeps the loaded ones aside), so the same model either way. */
  public @NotNull GridModel<GridRow, GridColumn> getModel(@NotNull com.intellij.database.run.ui.DataAccessType accessType) {
    return getDataModel();
  }

  /** The running requests, a submit of the mutator's changes among them. */
  @Override
  public int getBusyCount() {
    return super.getBusyCount() + (myMutator != null && myMutator.isSubmitting() ? 1 : 0);
  }

  public @Nullable GridTablesModel getGridTablesModel() {
    return myTablesModel;
  }

  public void setGridTablesModel(@Nullable GridTablesModel model) {
    myTablesModel = model;
  }

  public @Nullable SqlTableType getTableType() {
    return myTableType;
  }

  public void setTableType(@Nullable SqlTableType type) {
    myTableType = type;
  }

  @Override
  public @Nullable DasObject getDatabaseTable() {
    return myTablesModel == null ? null : myTablesModel.getFirstTable();
  }

  /** Whether the rows of the grid's table can be changed: those of a table (not of a view, say). */
  public boolean isEditableTable() {
    DasObject table = getDatabaseTable();
    return table != null && table.getKind() == ObjectKind.TABLE;
  }

  @Override
  public @Nullable DasColumn getDatabaseColumn(@Nullable GridColumn column) {
    DasObject table = getDatabaseTable();
    if (!(table instanceof DasTable) || column == null || column.getName() == null) return null;
    for (DasColumn c : DasUtil.getColumns(table)) {
      if (column.getName().equals(c.getName())) return c;
    }
    return null;
  }

  /** The dialect of the grid's database system. */
  public @NotNull DatabaseDialectEx getDatabaseDialect() {
    return DatabaseDialects.forDbms(getDbms());
  }

  @Override
  protected @NotNull DatabaseLoader createLoader() {
    return new DatabaseLoader(this);
  }

  @Override
  public @NotNull DatabaseLoader getLoader() {
    return (DatabaseLoader)super.getLoader();
  }

  /** The WHERE text of a grid whose rows the database filters: the text being edited (a document) and the one applied to the query. */
  public static class FilteringModel implements GridFilteringModel {
    private final com.intellij.openapi.editor.Document myDocument = com.intellij.openapi.editor.EditorFactory.getInstance().createDocument("");
    private final java.util.List<String> myHistory = new java.util.ArrayList<>();
    private String myApplied;
    private boolean myIgnoreCurrentText;

    @Override public @NotNull String getFilterText() { return myDocument.getText(); }
    @Override public @Nullable String getAppliedText() { return myApplied; }
    @Override public boolean isIgnoreCurrentText() { return myIgnoreCurrentText; }
    @Override public void setIgnoreCurrentText(boolean ignore) { myIgnoreCurrentText = ignore; }
    @Override public @NotNull com.intellij.openapi.editor.Document getFilterDocument() { return myDocument; }
    @Override public @NotNull java.util.List<String> getHistory() { return myHistory; }

    @Override
    public void setFilterText(@NotNull String text) {
      com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(() -> myDocument.setText(text));
    }

    /** The text becomes the applied one (and the first of the history). */
    @Override
    public void applyCurrentText() {
      myIgnoreCurrentText = false;
      myApplied = getFilterText().trim();
      myHistory.remove(myApplied);
      if (!myApplied.isEmpty()) myHistory.add(0, myApplied);
    }

    @Override
    public void setHistory(@NotNull java.util.List<String> history) {
      myHistory.clear();
      myHistory.addAll(history);
    }
  }

  /** What a page's query is made of. */
  public static final class QueryAttributes {
    public final int offset;
    public final int pageSize;
    public final String filter;
    public final String sorting;

    public QueryAttributes(int offset, int pageSize, @Nullable String filter, @Nullable String sorting) {
      this.offset = offset;
      this.pageSize = pageSize;
      this.filter = filter;
      this.sorting = sorting;
    }
  }

  /** Makes the query of a page: SELECT * FROM the table (with the filter and sorting), or the query that was set. */
  public static class DatabaseLoader extends DataBusLoader {
    public DatabaseLoader(@NotNull DatabaseGridDataHookUp hookUp) {
      super(hookUp);
    }

    protected @NotNull DatabaseGridDataHookUp getHookUp() {
      return (DatabaseGridDataHookUp)myHookUp;
    }

    /** Whether the query is made anew for each page (from the table), rather than kept. */
    protected boolean canUpdateQueryText() {
      return true;
    }

    protected @Nullable String createQueryText(@NotNull QueryAttributes attributes, @Nullable GridRequestSource source) {
      DasObject table = getHookUp().getDatabaseTable();
      if (table == null) return getHookUp().getQueryText();
      StringBuilder sb = new StringBuilder("SELECT * FROM ");
      DasObject parent = table.getDasParent();
      if (parent != null && parent.getName() != null && !parent.getName().isEmpty()) sb.append(parent.getName()).append('.');
      sb.append(table.getName());
      sb.append(samplingClause(table, source));
      if (attributes.filter != null && !attributes.filter.isBlank()) sb.append(" WHERE ").append(attributes.filter);
      if (attributes.sorting != null && !attributes.sorting.isBlank()) sb.append(" ORDER BY ").append(attributes.sorting);
      return sb.toString();
    }

    /**
     * The sampling of a table's rows the grid asking chose (its sampling size, a percentage): TABLESAMPLE BERNOULLI in PostgreSQL,
     * TABLESAMPLE ... PERCENT in SQL Server, SAMPLE in Oracle; empty for no sampling or a table that can't be sampled.
     */
    private @NotNull String samplingClause(@NotNull DasObject table, @Nullable GridRequestSource source) {
      if (!(getHookUp() instanceof DatabaseTableGridDataHookUp) || !(table instanceof DasTable t) ||
          source == null || !(source.getPlace() instanceof com.intellij.database.run.ui.DataGridRequestPlace place)) {
        return "";
      }
      Dbms dbms = getHookUp().getDbms();
      String size = DataGridUtilCore.getTableSamplingSize(place.getGrid());
      if (size == null || !DbImplUtilCore.supportsTableSampling(t, dbms)) return "";
      double percent;
      try {
        percent = Double.parseDouble(size);
      }
      catch (NumberFormatException e) {
        return "";
      }
      return dbms.isPostgres() ? " TABLESAMPLE BERNOULLI (" + percent + ")" : dbms.isMicrosoft() ? " TABLESAMPLE (" + percent + " PERCENT)"
                                                                              : " SAMPLE (" + percent + ")";
    }

    @Override
    protected @Nullable String createQueryText(@NotNull GridRequestSource source) {
      if (!canUpdateQueryText() && getHookUp().getQueryText() != null) return getHookUp().getQueryText();
      GridFilteringModel filtering = getHookUp().getFilteringModel();
      GridSortingModel<GridRow, GridColumn> sorting = getHookUp().getSortingModel();
      QueryAttributes attributes = new QueryAttributes(0, getHookUp().getPageModel().getPageSize(),
                                                       filtering == null ? null : filtering.getAppliedText(),
                                                       sorting == null ? null : sorting.getAppliedSortingText());
      return createQueryText(attributes, source);
    }
  }
}
