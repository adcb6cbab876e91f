/*
 * Three IDE actions that open the database import dialog from different places: tables selected in
 * the database view, CSV or text files selected in the project, and the data shown in the current
 * grid. In each action, update enables or hides the action for the current context, and
 * actionPerformed pairs a SourceType with an ImportInfo.Builder and passes the pairs to
 * DbImportAction.showDialog. ImportTable sends both its source and its producer name through
 * compute, which looks at the grid's data hook-up and calls one Computable branch: CSV document,
 * plain file or database result.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.csv.CsvFileType;
import com.intellij.database.csv.CsvFormat;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.CsvDocumentDataHookUp;
import com.intellij.database.datagrid.DataBusGridDataHookUp;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridPagingModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.dbimport.AbstractDataSourceType;
import com.intellij.database.dbimport.CachedDataSourceType;
import com.intellij.database.dbimport.DatabaseSourceType;
import com.intellij.database.dbimport.ImportInfo;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.dbimport.ImportUtilCore;
import com.intellij.database.dbimport.ReaderTask;
import com.intellij.database.dbimport.csv.CsvSourceType;
import com.intellij.database.dbimport.editor.DbImportAction;
import com.intellij.database.dbimport.editor.DbImportDialog;
import com.intellij.database.dbimport.scripted.ScriptedSourceType;
import com.intellij.database.dump.GridHandler;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.loaders.DataLoader;
import com.intellij.database.model.DasColumn;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbTable;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.TypeNameColumnDescriptor;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.grid.scripting.impl.DataLoaderManager;
import com.intellij.grid.scripting.impl.ScriptedGridDataHookUp;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImportAction {
  /**
   * Passed as the second constructor argument of each CsvSourceType that ImportTable creates; the
   * value is 1024 * 1024.
   */
  public static final int CHAR_COUNT = 1048576;

  /**
   * Joins ImportSourceType and ReaderTask.SourceFactory and adds the dialog title and producer
   * name. CopyTable reads getDbms from it, so that method comes from one of the two supertypes.
   */
  public interface SourceType extends ImportSourceType, ReaderTask.SourceFactory {
    @NlsContexts.DialogTitle
    @NotNull
    @Nls
    String getDialogTitle();

    @NotNull
    @Nls
    String getProducerName();
  }

  /**
   * Offers to copy the database objects selected in the database view; each selected table becomes
   * one import source.
   */
  public static class CopyTable extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // BGT runs update on a background thread, so the selection lookups below do not block the UI
      // thread.
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DataContext context = e.getDataContext();
      JBIterable<DbElement> producers = getProducers(context);
      e.getPresentation().setEnabledAndVisible(producers.isNotEmpty());
      // take(2) caps the count at 2, so the message gets 1 or 2 and can choose a singular or
      // plural form; with five tables selected it still gets 2.
      e.getPresentation().setText(DatabaseBundle.message("action.DatabaseView.CopyTable.multiple.text", producers.take(2).size()));
      DbeTierUtil.adjustPaidTier(e);
    }

    private static @NotNull JBIterable<DbElement> getProducers(@NotNull DataContext context) {
      // The selection includes parents for group nodes, so selecting a group can yield the objects
      // under it.
      return getProducers(DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(context));
    }

    public static @NotNull JBIterable<DbElement> getProducers(@NotNull Iterable<DbElement> selection) {
      // Keeps only DbElement instances that ImportUtil accepts as producers; an element that
      // passes here may still be dropped later by getSources.
      return JBIterable.from(selection).filter(DbElement.class).filter(o -> ImportUtil.canBeProducer(o));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DataContext context = e.getDataContext();
      JBIterable<DbElement> elements = getProducers(context);
      Project project = e.getProject();
      List<Pair<SourceType, ImportInfo.Builder>> sources = getSources(elements);
      // sources can be empty even when update enabled the action, because getSources drops every
      // selected element that is not a DbTable.
      if (sources.isEmpty() || project == null) return;
      // The dialog receives the Dbms of the first source only, so with tables from several data
      // sources the first one decides.
      Dbms dbms = sources.get(0).first.getDbms();
      DbImportAction.showDialog(project, sources, null, dbms, DbImportDialog.InvocationType.COPY_ACTION_ON_DATABASE_OBJECT);
    }

    /**
     * Maps each DbTable to a DatabaseSourceType and a builder that holds the table name and one
     * descriptor per column. Other elements map to null and are filtered out, so the result keeps
     * the tables in selection order.
     */
    public static @NotNull List<Pair<SourceType, ImportInfo.Builder>> getSources(@NotNull JBIterable<DbElement> elements) {
      return elements
        .map(o -> {
          DbTable table = ObjectUtils.tryCast(o, DbTable.class);
          if (table == null) {
            return null;
          }
          DbDataSource ds = table.getDataSource();
          // Throws NullPointerException when the table's data source has no local data source,
          // instead of skipping that table.
          LocalDataSource local = Objects.requireNonNull(DbImplUtilCore.getMaybeLocalDataSource(ds));
          DatabaseSourceType source = new DatabaseSourceType(local, ds, table, table.getProject());
          // Each descriptor is built from the column's name and DAS type only, so other column
          // details are not carried into the import.
          List<? extends ColumnDescriptor> columnDescriptors = DasUtil.getColumns(table)
            .map(c -> ImportUtilCore.asDescriptor(c.getName(), c.getDasType()))
            .toList();
          ImportInfo.Builder builder = new ImportInfo.Builder().producerName(table.getName()).producers(columnDescriptors);
          return Pair.<SourceType, ImportInfo.Builder>create(source, builder);
        })
        .filter(x -> x != null)
        .toList();
    }
  }

  /**
   * Imports files selected in the project view into a database.
   */
  public static class ImportFileToDatabaseAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      JBIterable<VirtualFile> files = getFiles(e)
        .filter(f -> FileTypeRegistry.getInstance().isFileOfType(f, CsvFileType.INSTANCE) || "txt".equals(f.getExtension()));
      e.getPresentation().setEnabledAndVisible(files.isNotEmpty());
      DbeTierUtil.adjustPaidTier(e);
    }

    private static JBIterable<VirtualFile> getFiles(AnActionEvent e) {
      return JBIterable.of(e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getData(CommonDataKeys.PROJECT);
      JBIterable<VirtualFile> files = getFiles(e);
      // actionPerformed does not repeat the CSV/txt filter from update and passes every selected
      // file to the dialog.
      if (files.isEmpty() || project == null) return;
      // Writes all open documents to disk first, so the files hold any unsaved editor edits when
      // the dialog opens.
      FileDocumentManager.getInstance().saveAllDocuments();
      DbImportAction.showDialog(project, null, files.toList(), DbImportDialog.InvocationType.IMPORT_ACTION_ON_FILE);
    }
  }

  /**
   * Imports the data behind the current grid, which may be a query result, a CSV editor or a file
   * a data loader can read.
   */
  public static class ImportTable extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
      String producer = getProducerName(e);
      // Called with cached = false and estimateOnly = true, so update only checks whether a source
      // exists and does not build the full query text.
      SourceType input = getInputType(e, false, true);
      // A missing grid does not count as empty; only a grid with zero columns disables the action
      // here.
      boolean empty = grid != null && grid.getDataModel(DataAccessType.DATABASE_DATA).getColumnCount() == 0;
      // A CSV source also needs the grid's CSV format; other source kinds pass this check.
      boolean formatOk = !(input instanceof CsvSourceType) || grid != null && getFormat(grid) != null;
      e.getPresentation().setEnabled(!empty && producer != null && input != null && formatOk);
      // The action stays visible and is only disabled, so users can see it even when it cannot
      // run.
      e.getPresentation().setVisible(true);
      // Database-backed sources are AbstractDataSourceType and get the import-table wording; file
      // sources get the import-to-database wording.
      e.getPresentation().setText(
        input instanceof AbstractDataSourceType ?
        DatabaseBundle.message("action.Console.TableResult.ImportTable.text") :
        DatabaseBundle.message("action.FileEditor.ImportToDatabase.text")
      );
      e.getPresentation().setDescription(
        input instanceof AbstractDataSourceType ?
        DatabaseBundle.message("action.Console.TableResult.ImportTable.description") :
        DatabaseBundle.message("action.FileEditor.ImportToDatabase.description")
      );
      DbeTierUtil.adjustPaidTier(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
      // Without a grid, producers, visible producers and rows stay empty and the CSV format is
      // null.
      List<? extends GridColumn> producers = grid == null ? Collections.emptyList() : ImportUtil.getColumns(grid);
      String producer = getProducerName(e);
      // Here cached = true and estimateOnly = false, so the real query text is read and in-memory
      // rows can be reused.
      SourceType input = getInputType(e, true, false);
      if (producer == null || input == null) return;
      ImportInfo.Builder builder = new ImportInfo.Builder()
        .producers(producers)
        .visibleProducers(grid == null ? Collections.emptyList() : ImportUtil.getVisibleColumns(grid))
        .rows(grid == null ? Collections.emptyList() : ImportUtil.getRows(grid))
        .producerName(producer)
        .csvFormat(grid == null ? null : getFormat(grid));
      // Throws if the event has no project; the Dbms is taken from the grid, which may be null
      // here.
      DbImportAction.showDialog(Objects.requireNonNull(e.getProject()), Collections.singletonList(Pair.create(input, builder)),
                                null,
                                DataGridUtil.getDbms(grid),
                                DbImportDialog.InvocationType.COPY_ACTION_ON_GRID);
    }

    private static @Nullable CsvFormat getFormat(@NotNull DataGrid grid) {
      // Returns a format only when the grid is backed by a CSV document hook-up; otherwise null.
      CsvDocumentDataHookUp hookUp = ObjectUtils.tryCast(grid.getDataHookup(), CsvDocumentDataHookUp.class);
      return hookUp == null ? null : hookUp.getFormat();
    }

    /**
     * cached allows the database branch to return the grid's rows instead of a source that runs
     * the query again; estimateOnly replaces the query text with a placeholder.
     */
    private static @Nullable SourceType getInputType(@NotNull AnActionEvent e, boolean cached, boolean estimateOnly) {
      return compute(e, new Computable<>() {
        @Override
        public SourceType csv(@NotNull VirtualFile file) {
          return new CsvSourceType(file, CHAR_COUNT);
        }

        @Override
        public @Nullable SourceType justFile(@NotNull VirtualFile file) {
          // Returns null when no data loader handles the file, and then the action stays disabled.
          DataLoader<?> loader = DataLoaderManager.getInstance().findDataLoader(file, false);
          return loader == null
                 ? null
                 : new ScriptedSourceType(loader, file,
                                          ScriptedGridDataHookUp.ScriptedLoaderFileConfig.Companion.get(file).getFirstRowIsHeader(),
                                          1000);
        }

        @Override
        public @Nullable SourceType database(@Nullable DbTable table, @NotNull DataGrid grid, @Nullable JdbcConsole console) {
          DbDataSource ds = DataGridUtilCore.getDatabaseSystem(grid);
          LocalDataSource local = DbImplUtilCore.getMaybeLocalDataSource(ds);
          if (ds == null || local == null) return null;
          GridDataHookUp<GridRow, GridColumn> hookUp = grid.getDataHookup();
          // compute calls database only when the hook-up is a DatabaseGridDataHookUp, so this cast
          // matches that check.
          DatabaseGridDataHookUp d = (DatabaseGridDataHookUp) hookUp;
          // when only estimating, a placeholder stands in for the query text since just its presence matters
          String query = estimateOnly ? d.isUnlimitedQueryTextNull(true)
                                        ? null
                                        : "<not null string>"
                                      : d.getUnlimitedQueryText(true);
          // A schema search path is passed on only when the hook-up owns a custom one; otherwise
          // null.
          SearchPath schema = hookUp instanceof DataRequest.CustomSearchPathOwner ? ((DataRequest.CustomSearchPathOwner)hookUp).getSearchPath() : null;
          String producer = getProducerName(e);
          GridPagingModel<? extends GridRow, ? extends GridColumn> paging = grid.getDataHookup().getPageModel();
          GridModel<? extends GridRow, ? extends GridColumn> mem = grid.getDataModel(DataAccessType.DATABASE_DATA);
          // Both a query and a producer name are needed. The in-memory cached source is used only
          // when cached is set, the grid holds every row on one page, and no value is truncated.
          // For example, a result shown as page 1 of 3 fails isLastPage, so a DatabaseSourceType
          // is returned instead.
          return query == null || producer == null
                 ? null
                 : cached && paging.isFirstPage() && paging.isLastPage() && !GridHandler.hasTruncatedData(mem.getColumns(), mem.getRows())
                   ? new CachedDataSourceType(ds, local, producer, rows(grid), table, query, schema, FormatterCreator.get(grid))
                   : new DatabaseSourceType(local, ds, producer, query, ds.getProject(), schema, table, FormatterCreator.get(grid));
        }

        private static @NotNull List<Object[]> rows(@NotNull DataGrid grid) {
          // Rows come from the model that includes pending edits, while the truncation check above
          // uses the database model; each row becomes an Object[] in column order.
          @NotNull GridModel<GridRow, GridColumn> model = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS);
          List<? extends GridRow> rows = model.getRows();
          List<? extends GridColumn> columns = model.getColumns();
          return ContainerUtil.map(rows, row -> ContainerUtil.map(columns, c -> c.getValue(row)).toArray());
        }
      });
    }

    /**
     * For files this is the file name; for database grids it is the result-set name or, failing
     * that, the query text.
     */
    private static @Nullable String getProducerName(@NotNull AnActionEvent e) {
      return compute(e, new Computable<>() {
        @Override
        public String csv(@NotNull VirtualFile file) {
          return file.getName();
        }

        @Override
        public String justFile(@NotNull VirtualFile file) {
          return file.getName();
        }

        @Override
        public String database(@Nullable DbTable table, @NotNull DataGrid grid, @Nullable JdbcConsole console) {
          String resultSetName = DataGridUtil.getResultSetName(e);
          if (resultSetName != null) return resultSetName;
          GridDataHookUp<GridRow, GridColumn> hookUp = grid.getDataHookup();
          DataBusGridDataHookUp d = (DataBusGridDataHookUp)hookUp;
          String query = d.getUnlimitedQueryText(true);
          // Cut to at most 40 characters: a 100-character query yields its first 40, a
          // 25-character one stays whole.
          return query == null ? null : query.substring(0, Math.min(query.length(), 40));
        }
      });
    }

    private static <T> @Nullable T compute(@NotNull AnActionEvent e, @NotNull Computable<T> computable) {
      DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
      // A grid that is not ready counts as absent, so the call falls through to the plain-file
      // branch that uses the event's virtual file.
      if (grid != null && !grid.isReady()) grid = null;
      GridDataHookUp<?, ?> hookUp = grid == null ? null : grid.getDataHookup();
      if (hookUp instanceof CsvDocumentDataHookUp) {
        Document doc = ((CsvDocumentDataHookUp)hookUp).getDocument();
        VirtualFile file = FileDocumentManager.getInstance().getFile(doc);
        // Returns null when the CSV document is not backed by a file.
        return file == null ? null : computable.csv(file);
      }
      else if (!(hookUp instanceof DatabaseGridDataHookUp)) {
        VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
        return file == null ? null : computable.justFile(file);
      }
      else {
        DbTable table = ObjectUtils.tryCast(DataGridUtilCore.getDatabaseTable(grid), DbTable.class);
        JdbcConsole console = JdbcConsole.findConsole(e);
        // A database grid with neither a table nor a console gives null, so no source or producer
        // name exists.
        return console == null && table == null ? null : computable.database(table, grid, console);
      }
    }

    /**
     * Holds one callback per source kind; compute calls at most one of them for each event, and a
     * null result means no source or name.
     */
    private interface Computable<T> {
      @Nullable T csv(@NotNull VirtualFile file);

      @Nullable T justFile(@NotNull VirtualFile file);

      @Nullable T database(@Nullable DbTable table, @NotNull DataGrid grid, @Nullable JdbcConsole console);
    }
  }
}
