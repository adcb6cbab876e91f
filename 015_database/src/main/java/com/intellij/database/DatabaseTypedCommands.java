package com.intellij.database;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.console.KeepAliveActionDescriptor;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.console.client.SessionClientHolder;
import com.intellij.database.console.session.DatabaseSessionViewService;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.DatabaseMutator;
import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridEditorPanel;
import com.intellij.database.datagrid.GridMutator;
import com.intellij.database.datagrid.GridPagingModel;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.editor.DataGridContainer;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.run.ui.DataGridRequestPlace;
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactoryProvider;
import com.intellij.database.run.ui.GridEditGuard;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.run.ScriptingClientDataConsumer;
import com.intellij.database.run.session.BaseLogView;
import com.intellij.database.run.session.LogView;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiManager;
import com.intellij.ui.content.Content;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DataSourceSyncManager;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.dataSource.SyncQueue;
import com.intellij.database.dataSource.connection.statements.Configuration;
import com.intellij.database.dataSource.connection.statements.SmartStatementSource;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.explorer.forest.DvFolder;
import com.intellij.database.explorer.structure.DvTreeStructureService;
import com.intellij.database.model.basic.BasicLikeColumn;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.LoaderContext;
import com.intellij.database.view.DataSourceNode;
import com.intellij.database.view.DatabaseStructure;
import com.intellij.host.HostProject;
import com.intellij.idea.Main;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The typed commands of the database tools in the program's start: data sources, test connection, the explorer's tree. */
public final class DatabaseTypedCommands {
  private DatabaseTypedCommands() {
  }

  /** {@code datasource add URL USER PASSWORD [NAME]}, {@code datasource list}, {@code datasource remove NAME}. */
  public static void datasource(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) {
    String[] args = argument.split("\\s+");
    DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    switch (args[0]) {
      case "add" -> {
        if (args.length < 4) {
          out.println("usage: datasource add URL USER PASSWORD [NAME]");
          return;
        }
        DatabaseDriver driver = null;
        for (DatabaseDriver d : DatabaseDriverManager.getInstance().getDrivers()) {
          if (d.matchesUrl(args[1])) driver = d;
        }
        if (driver == null) {
          out.println("no driver accepts the URL " + args[1]);
          return;
        }
        LocalDataSource dataSource = driver.createDataSource(args.length > 4 ? args[4] : driver.getName() + " - " + args[1]);
        dataSource.setUrl(args[1]);
        dataSource.setUsername(args[2]);
        DatabaseCredentials.getInstance().storePassword(dataSource, new OneTimeString(args[3]));
        storage.addDataSource(dataSource);
        out.println("added " + dataSource.getName() + " (" + driver.getName() + ", " + dataSource.getUrl() + ")");
      }
      case "list" -> {
        for (LocalDataSource ds : storage.getDataSources()) {
          DatabaseDriver d = ds.getDatabaseDriver();
          out.println(ds.getName() + ": " + (d == null ? "no driver" : d.getName()) + ", " + ds.getUrl() + ", user " + ds.getUsername());
        }
      }
      case "remove" -> {
        LocalDataSource ds = find(storage, argument.substring("remove".length()).trim(), out);
        if (ds != null) storage.removeDataSource(ds);
      }
      default -> out.println("usage: datasource add|list|remove ...");
    }
  }

  /** {@code testconnection NAME}: connects, prints the server and the driver, and pings with the data source's keep-alive query. */
  public static void testconnection(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) {
    DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    LocalDataSource ds = find(storage, argument, out);
    if (ds == null) return;
    long start = System.currentTimeMillis();
    try (DatabaseConnection connection = DatabaseConnectionManager.getInstance().build(project, ds).create()) {
      SmartStatements.poweredBy(connection).simple(Configuration.sourced(SmartStatementSource.SYSTEM)).barren()
        .execute(KeepAliveActionDescriptor.getKeepAliveQuery(project, ds));
      storage.updateDataSource(ds);
      out.println("Succeeded");
      out.println(DataSourceUtil.formatDataSourceInfoString(ds));
      out.println("Ping: " + (System.currentTimeMillis() - start) + " ms");
    }
    catch (SQLException e) {
      out.println("Failed");
      out.println(ErrorInfo.create(e).getMessage());
    }
  }

  /**
   * {@code tree [NAME]}: synchronizes the data sources (or the one named) as the explorer's refresh does, then prints the explorer's
   * tree of them (its structure: data source, namespaces, groups of objects by kind, objects, their columns, keys and indices).
   */
  public static void tree(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) {
    DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    DvTreeStructureService structureService = project.getService(DvTreeStructureService.class);
    printDataSources(project, new DatabaseStructure(structureService), structureService, null, argument, 0, out);
  }

  /** The data sources under a folder of the explorer (the root when null); all of them with their folders, or the one named. */
  private static void printDataSources(@NotNull HostProject project, @NotNull DatabaseStructure structure,
                                       @NotNull DvTreeStructureService structureService, @Nullable BasicNode folder,
                                       @NotNull String name, int depth, @NotNull PrintStream out) {
    for (BasicNode node : structure.getChildren(folder == null ? structure.getRoot() : folder)) {
      if (node instanceof DvFolder) {
        if (name.isEmpty()) out.println("  ".repeat(depth) + "folder " + structureService.presentableNameOf(node));
        printDataSources(project, structure, structureService, node, name, name.isEmpty() ? depth + 1 : depth, out);
      }
      if (!(node instanceof DataSourceNode dsNode) || !name.isEmpty() && !name.equals(dsNode.dataSource.getName())) continue;
      out.println("  ".repeat(depth) + structureService.presentableNameOf(node));
      // A synchronization that runs already (e.g. the one hiding schemas started) ends first, as the explorer's refresh waits for it.
      var running = DataSourceSyncManager.getInstance().getActiveTask(dsNode.dataSource);
      if (running != null && !running.isDone()) running.join();
      LoaderContext context = LoaderContext.selectGeneralTask(project, dsNode.dataSource);
      if (DataSourceSyncManager.getInstance().tryPerformAsync(context, true, false).join() != SyncQueue.SyncResult.SUCCESS) {
        out.println("  ".repeat(depth + 1) + "error: " + context.getErrorHandler().getSummary());
        continue;
      }
      print(structure, structureService, node, depth + 1, out);
    }
  }

  private static void print(@NotNull DatabaseStructure structure, @NotNull DvTreeStructureService structureService,
                            @NotNull BasicNode parent, int depth, @NotNull PrintStream out) {
    for (BasicNode node : structure.getChildren(parent)) {
      String detail = node instanceof BasicLikeColumn c ? " " + c.getTypeName() + (c.isNotNull() ? " not null" : "") : "";
      out.println("  ".repeat(depth) + structureService.presentableNameOf(node) + detail);
      if (!structure.isLeaf(node)) print(structure, structureService, node, depth + 1, out);
    }
  }

  /**
   * {@code dbconsole NAME}: opens the console of the data source as Open Console does (its console file in an editor, which the
   * editor's listener attaches to a session of the data source) and waits until the console is attached.
   */
  public static void dbconsole(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) throws InterruptedException {
    LocalDataSource ds = find(DataSourceStorage.getProjectStorage(project), argument, out);
    if (ds == null) return;
    VirtualFile file = DatabaseEditorHelper.getConsoleVirtualFile(ds);
    if (file == null) {
      out.println("no console file of " + ds.getName());
      return;
    }
    ApplicationManager.getApplication().invokeAndWait(() -> DatabaseEditorHelper.openConsoleFile(project, (RawDataSource)ds));
    JdbcConsole console = null;
    for (int i = 0; i < 300 && console == null; i++) {
      flushEvents();
      console = JdbcConsoleProvider.getValidConsole(project, file);
      if (console == null) Thread.sleep(100);
    }
    if (console == null) {
      out.println("no console attached to " + file.getPath());
      return;
    }
    // The console switches its session to the schema saved for the file (the data source's current one) in an event it queues as it
    // attaches: that event runs, then the switch it submits is done (the session connected) before the console is printed.
    flushEvents();
    for (int i = 0; i < 300 && !console.getSession().isIdle(); i++) Thread.sleep(100);
    flushEvents();
    // The actions that `action ID` runs next see the console's editor, as its editor's data context gives them.
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    DataContext context = editor == null ? null : editorContext(project, editor, file);
    for (DataKey<?> key : List.of(CommonDataKeys.EDITOR, CommonDataKeys.VIRTUAL_FILE, CommonDataKeys.PSI_FILE, PlatformCoreDataKeys.FILE_EDITOR)) {
      Object value = context == null ? null : context.getData(key.getName());
      if (value != null) Main.CONTEXT.put(key.getName(), value);
    }
    Main.CONTEXT.put(SessionClientHolder.CLIENT_KEY.getName(), console);
    out.println("console " + ds.getName() + ": " + file.getName() + ", session " + console.getSession().getTitle() +
                (console.getSession().isConnected() ? ", connected" : "") + (console.getSearchPath() == null ? "" : ", schema " + console.getSearchPath()));
  }

  /**
   * {@code sql TEXT}: puts the text into the editor of the selected console, selects it and runs the Execute action there; waits
   * until its statements are done, then prints the results (the grids of the console's result tabs) and what the console's log got.
   */
  public static void sql(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) throws InterruptedException {
    JdbcConsole console = selectedConsole(project, out);
    if (console == null) return;
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    runInConsole(project, console, editor, argument, out, () -> runAction(project, editor, console.getVirtualFile(), "Console.Jdbc.Execute", out));
  }

  /**
   * Puts the text into the console's editor, selected, has {@code execute} run it, waits until its statements are done and prints the
   * results (the grids of the console's new result tabs), the errors (with their statement and offset in the editor) and the log's new lines.
   */
  static void runInConsole(@NotNull HostProject project, @NotNull JdbcConsole console, @NotNull Editor editor, @NotNull String argument,
                           @NotNull PrintStream out, @NotNull Runnable execute) throws InterruptedException {
    Document document = console.getDocument();
    List<String> errors = new CopyOnWriteArrayList<>();
    AtomicInteger submitted = new AtomicInteger();
    AtomicInteger finished = new AtomicInteger();
    DataAuditor watcher = new DataAuditor() {
      @Override
      public void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
        submitted.incrementAndGet();
      }

      @Override
      public void jobFinished(@NotNull DataRequest request, @NotNull DataProducer producer) {
        finished.incrementAndGet();
      }

      @Override
      public void error(@NotNull DataRequest.Context context, @NotNull ErrorInfo errorInfo) {
        String where = context.request instanceof ConsoleDataRequest r
                       ? "statement " + (r.queryIndex + 1) + ", offset " + r.getErrorOffsetInEditor(r.computeErrorPosition(errorInfo)) + ": " : "";
        errors.add(where + errorInfo.getMessage());
      }
    };
    String logBefore = logText(console);
    Map<Content, String> resultsBefore = results(console);
    console.getMessageBus().addAuditor(watcher);
    try {
      ApplicationManager.getApplication().invokeAndWait(() -> {
        WriteCommandAction.runWriteCommandAction(project, () -> document.setText(argument.replace("\\n", "\n")));
        PsiDocumentManager.getInstance(project).commitAllDocuments();
      });
      // The editor's text component takes the new text on the event thread first.
      flushEvents();
      ApplicationManager.getApplication().invokeAndWait(() -> editor.getSelectionModel().setSelection(0, document.getTextLength()));
      execute.run();
      for (int i = 0; i < 600 && (submitted.get() == 0 ? i < 50 : finished.get() < submitted.get()); i++) Thread.sleep(100);
      flushEvents();
      flushEvents();
    }
    finally {
      console.getMessageBus().removeAuditor(watcher);
    }
    results(console).forEach((content, result) -> {
      if (!result.equals(resultsBefore.get(content))) out.print(result);
    });
    for (String error : errors) out.println("error: " + error);
    String log = logText(console);
    String added = log.startsWith(logBefore) ? log.substring(logBefore.length()) : log;
    for (String line : added.split("\n")) {
      if (!line.isBlank()) out.println("log: " + line);
    }
  }

  private static @Nullable JdbcConsole selectedConsole(@NotNull HostProject project, @NotNull PrintStream out) {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    VirtualFile file = editor == null ? null : FileDocumentManager.getInstance().getFile(editor.getDocument());
    JdbcConsole console = file == null ? null : JdbcConsoleProvider.getValidConsole(project, file);
    if (console == null) out.println("no console is selected (dbconsole NAME opens one)");
    return console;
  }

  private static void runAction(@NotNull HostProject project, @NotNull Editor editor, @NotNull VirtualFile file, @NotNull String id,
                                @NotNull PrintStream out) {
    AnAction action = ActionManager.getInstance().getAction(id);
    AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "EditorToolbar", editorContext(project, editor, file));
    ApplicationManager.getApplication().invokeAndWait(() -> {
      action.update(event);
      if (event.getPresentation().isEnabled()) action.actionPerformed(event);
      else out.println("disabled " + id);
    });
  }

  /** The data context of an action in the editor of the file. */
  static @NotNull DataContext editorContext(@NotNull HostProject project, @NotNull Editor editor, @NotNull VirtualFile file) {
    return dataId -> CommonDataKeys.PROJECT.is(dataId) ? project
                                    : CommonDataKeys.EDITOR.is(dataId) ? editor
                                    : CommonDataKeys.VIRTUAL_FILE.is(dataId) ? file
                                    : CommonDataKeys.PSI_FILE.is(dataId) ? PsiManager.getInstance(project).findFile(file)
                                    : PlatformCoreDataKeys.FILE_EDITOR.is(dataId) ? FileEditorManager.getInstance(project).getSelectedEditor(file)
                                    : null;
  }

  /** The console's result tabs, each with its grid as text: its title, its columns and its rows. */
  private static @NotNull Map<Content, String> results(@NotNull JdbcConsole console) {
    Map<Content, String> results = new LinkedHashMap<>();
    ApplicationManager.getApplication().invokeAndWait(() -> {
      for (Content content : console.getContents()) {
        String text = gridText(content);
        if (text != null) results.put(content, text);
      }
    });
    return results;
  }

  /** The grid of a result tab as text (its title, its columns and its rows), or null when the tab has none; read on the event thread. */
  static @Nullable String gridText(@NotNull Content content) {
    DataGrid grid = ScriptingClientDataConsumer.getDataGrid(content);
    if (grid == null) return null;
    GridModel<GridRow, GridColumn> model = grid.getDataModel();
    StringBuilder sb = new StringBuilder("result " + content.getDisplayName() + "\ncolumns ");
    sb.append(String.join(", ", ContainerUtil.map(model.getColumns(), GridColumn::getName))).append('\n');
    for (GridRow row : model.getRows()) {
      List<String> values = new ArrayList<>();
      for (int c = 0; c < row.getSize(); c++) values.add(String.valueOf(row.getValue(c)));
      sb.append("row ").append(row.getRowNum()).append(": ").append(String.join(", ", values)).append('\n');
    }
    return sb.toString();
  }

  /** The text of the console's log (the output of its view). */
  private static @NotNull String logText(@NotNull JdbcConsole console) {
    LogView<?> view = DatabaseSessionViewService.getInstance().getClientViewIfAny(console);
    if (!(view instanceof BaseLogView<?> base)) return "";
    String[] text = {""};
    ApplicationManager.getApplication().invokeAndWait(() -> text[0] = ((ConsoleViewImpl)base.getConsoleView()).getText());
    return text[0];
  }

  /** Runs what waits on the event thread (twice: what it queued too). */
  private static void flushEvents() {
    ApplicationManager.getApplication().invokeAndWait(() -> {});
    ApplicationManager.getApplication().invokeAndWait(() -> {});
  }

  /**
   * {@code table NAME SCHEMA.TABLE}: opens the table of the data source (its model loaded, e.g. by {@code tree NAME}) as the explorer's
   * Edit Data does (Jdbc.OpenEditor.Data on the table's element), waits until its grid is idle and prints the editor's tab and grid.
   */
  public static void table(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) throws InterruptedException {
    String[] args = argument.trim().split("\\s+", 2);
    LocalDataSource ds = args.length < 2 ? null : find(DataSourceStorage.getProjectStorage(project), args[0], out);
    if (ds == null) {
      if (args.length < 2) out.println("usage: table NAME SCHEMA.TABLE");
      return;
    }
    DbDataSource dataSource = DbImplUtilCore.findDataSource(project, ds.getUniqueId());
    String[] path = args[1].split("\\.");
    DasObject table = dataSource == null ? null : DasUtil.dasTraverser().withRoot(dataSource).traverse()
      .find(o -> o.getKind() == ObjectKind.TABLE && o.getName().equals(path[path.length - 1]) &&
                 (path.length == 1 || o.getDasParent() != null && o.getDasParent().getName().equals(path[0])));
    DbElement element = table instanceof DbElement e ? e : table == null ? null : DbImplUtilCore.findElement(dataSource, table);
    if (element == null) {
      out.println("no table " + args[1] + " in " + ds.getName() + " (tree " + ds.getName() + " loads its model)");
      return;
    }
    DataContext context = dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : CommonDataKeys.PSI_ELEMENT.is(dataId) ? element : null;
    AnAction action = ActionManager.getInstance().getAction("Jdbc.OpenEditor.Data");
    AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "DatabaseViewPopup", context);
    ApplicationManager.getApplication().invokeAndWait(() -> {
      action.update(event);
      if (event.getPresentation().isEnabled()) action.actionPerformed(event);
      else out.println("disabled Jdbc.OpenEditor.Data");
    });
    DataGrid grid = waitForGrid(project);
    FileEditor editor = FileEditorManager.getInstance(project).getSelectedEditor();
    if (grid == null) return;
    // the grid's actions ("action ID") act on the opened table's grid, as on the grid in front, once it is ready: the free tier's
    // never is (its toolbar is disabled, the promotion covers it), and its actions would load the data the licence check keeps out
    if (grid.isReady()) Main.CONTEXT.put(GridUtil.DATA_GRID_KEY.getName(), grid);
    else Main.CONTEXT.remove(GridUtil.DATA_GRID_KEY.getName());
    out.println("opened " + editor.getFile().getPresentableName() + " (" + editor.getName() + ": " + editor.getClass().getSimpleName() + ")");
    out.print(gridText(grid));
  }

  /**
   * {@code grid}: prints the grid of the selected table editor (its columns, the rows of its page, the page and the pending changes);
   * {@code grid edit ROW COLUMN VALUE} (NULL for null), {@code grid add}, {@code grid delete ROW}, {@code grid submit}, {@code grid revert},
   * {@code grid filter TEXT}, {@code grid order TEXT}, {@code grid page first|next|previous|last} drive the grid, its mutator, filter and
   * sorting panels and loader as its actions do; a grid that isn't ready (loading, or the free tier's data editor) takes none of them.
   */
  public static void grid(@NotNull HostProject project, @NotNull String argument, @NotNull PrintStream out) throws InterruptedException {
    // what the previous command queued runs first (an editor Edit as Table opens once the focus settles, say)
    flushEvents();
    DataGrid grid = FileEditorManager.getInstance(project).getSelectedEditor() instanceof DataGridContainer c ? c.getDataGrid() : null;
    if (grid == null) {
      out.println("no table editor is selected (table NAME SCHEMA.TABLE opens one)");
      return;
    }
    String[] args = argument.trim().split("\\s+", 2);
    String command = args[0];
    if (!command.isEmpty() && !grid.isReady()) {
      out.println("grid not ready" + (grid.getDataHookup().getBusyCount() == 0 ? " (the data editor is a paid feature: no licence)" : ""));
      return;
    }
    GridRequestSource source = new GridRequestSource(new DataGridRequestPlace(grid));
    GridMutator<GridRow, GridColumn> mutator = grid.getDataHookup().getMutator();
    Runnable drive = switch (command) {
      case "" -> null;
      case "edit" -> () -> {
        String[] cell = args.length < 2 ? new String[0] : args[1].split("\\s+", 3);
        int column = cell.length < 3 ? -1 : ContainerUtil.indexOf(grid.getDataModel().getColumns(), c -> c.getName().equals(cell[1]));
        if (column < 0) {
          out.println("usage: grid edit ROW COLUMN VALUE (a column of the grid)");
          return;
        }
        int row = Integer.parseInt(cell[0]) - 1;
        // the text is the value as the cell's editor parses it (a zoned timestamp, a range, ...)
        Object value;
        try {
          value = cell[2].equals("NULL") ? null
                  : GridCellEditorFactoryProvider.parse(new GridCellRequest<>(grid, ModelIndex.forRow(grid, row), ModelIndex.forColumn(grid, column)), cell[2]);
        }
        catch (IllegalArgumentException e) {
          out.println("not a value of column " + cell[1] + ": " + e.getMessage());
          return;
        }
        // as a cell's editor starts: the grid's edit guards may refuse it (a read-only file, say) and tell why
        if (GridEditGuard.allowsEdit(grid)) grid.setCells(ModelIndexSet.forRows(grid, row), ModelIndexSet.forColumns(grid, column), value);
      };
      case "add" -> () -> ((GridMutator.RowsMutator<GridRow, GridColumn>)mutator).insertRows(source, 1);
      case "delete" -> () -> ((GridMutator.RowsMutator<GridRow, GridColumn>)mutator)
        .deleteRows(source, ModelIndexSet.forRows(grid, Integer.parseInt(args[1].trim()) - 1));
      case "submit" -> () -> runAction(grid, "Console.TableResult.Submit", out);
      case "revert" -> () -> grid.getDataSupport().revertAll();
      case "filter", "order" -> () -> {
        GridEditorPanel panel = command.equals("filter") ? grid.getFilterComponent().getFilterPanel() : grid.getFilterComponent().getSortingPanel();
        if (panel == null || !panel.getComponent().isEnabled()) {
          out.println("disabled " + command + " panel");
          return;
        }
        panel.setText(args.length < 2 ? "" : args[1]);
        panel.apply();
      };
      case "page" -> () -> {
        String which = args.length < 2 ? "" : args[1].trim();
        switch (which) {
          case "first" -> grid.getLoader().loadFirstPage(source);
          case "next" -> grid.getLoader().loadNextPage(source);
          case "previous" -> grid.getLoader().loadPreviousPage(source);
          case "last" -> grid.getLoader().loadLastPage(source);
          default -> out.println("usage: grid page first|next|previous|last");
        }
      };
      default -> () -> out.println("usage: grid [edit ROW COLUMN VALUE|add|delete ROW|submit|revert|filter TEXT|order TEXT|page WHICH]");
    };
    if (drive != null) {
      if (mutator == null && List.of("edit", "add", "delete").contains(command)) {
        out.println("read-only grid");
        return;
      }
      ApplicationManager.getApplication().invokeAndWait(drive);
      waitForGrid(project);
    }
    out.print(gridText(grid));
  }

  /** Waits until the selected editor's grid has no running request (its loads, submits) and what they queued has run; its grid. */
  private static @Nullable DataGrid waitForGrid(@NotNull HostProject project) throws InterruptedException {
    flushEvents();
    DataGrid grid = FileEditorManager.getInstance(project).getSelectedEditor() instanceof DataGridContainer c ? c.getDataGrid() : null;
    for (int i = 0; i < 300 && grid != null && grid.getDataHookup().getBusyCount() > 0; i++) Thread.sleep(100);
    flushEvents();
    return grid;
  }

  /** Performs the grid's action as its toolbar would (the grid in the data context). */
  private static void runAction(@NotNull DataGrid grid, @NotNull String id, @NotNull PrintStream out) {
    AnAction action = ActionManager.getInstance().getAction(id);
    DataContext context = dataId -> CommonDataKeys.PROJECT.is(dataId) ? grid.getProject() : GridUtil.DATA_GRID_KEY.is(dataId) ? grid : null;
    AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "EditorToolbar", context);
    action.update(event);
    if (event.getPresentation().isEnabled()) action.actionPerformed(event);
    else out.println("disabled " + id);
  }

  /** The grid as text: its columns, the rows of its page (deleted ones marked), the page's range and its pending changes. */
  static @NotNull String gridText(@NotNull DataGrid grid) {
    StringBuilder sb = new StringBuilder();
    ApplicationManager.getApplication().invokeAndWait(() -> {
      GridModel<GridRow, GridColumn> model = grid.getDataModel();
      sb.append("columns ").append(String.join(", ", ContainerUtil.map(model.getColumns(), GridColumn::getName))).append('\n');
      DatabaseMutator mutator = grid.getDataHookup().getMutator() instanceof DatabaseMutator m ? m : null;
      int i = 0;
      for (GridRow row : model.getRows()) {
        List<String> values = new ArrayList<>();
        for (int c = 0; c < row.getSize(); c++) values.add(String.valueOf(row.getValue(c)));
        String mark = mutator == null ? "" : mutator.isDeletedRow(row) ? " (deleted)" : mutator.isInsertedRow(row) ? " (new)" : "";
        sb.append("row ").append(++i).append(mark).append(": ").append(String.join(", ", values)).append('\n');
      }
      String filter = grid.getDataHookup().getFilteringModel() == null ? null : grid.getDataHookup().getFilteringModel().getAppliedText();
      String order = grid.getDataHookup().getSortingModel() == null ? null : grid.getDataHookup().getSortingModel().getAppliedSortingText();
      if (filter != null && !filter.isEmpty()) sb.append("where ").append(filter).append('\n');
      if (order != null && !order.isEmpty()) sb.append("order by ").append(order).append('\n');
      GridPagingModel<GridRow, GridColumn> page = grid.getDataHookup().getPageModel();
      sb.append("page ").append(page.getPageStart()).append('-').append(page.getPageEnd()).append(" of ")
        .append(page.getTotalRowCount()).append(page.isTotalRowCountPrecise() ? "" : "+").append(", page size ").append(page.getPageSize()).append('\n');
      if (mutator != null && mutator.hasPendingChanges()) {
        for (String line : mutator.getPendingChanges().split("\n")) sb.append("pending: ").append(line).append('\n');
      }
    });
    return sb.toString();
  }

  private static @Nullable LocalDataSource find(@NotNull DataSourceStorage storage, @NotNull String name, @NotNull PrintStream out) {
    for (LocalDataSource ds : storage.getDataSources()) {
      if (ds.getName().equals(name)) return ds;
    }
    out.println("no data source " + name);
    return null;
  }
}
