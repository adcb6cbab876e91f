/*
 * Dumps database data to a file or the clipboard from one of three sources found in an action's
 * context: a data grid, the selection in a query console, or tables selected in the database view.
 * getDumpSource checks the event in a fixed order (grid, then console, then selected tables) and
 * wraps what it finds in a DumpSource. actionPerformed passes that source to createHandler, which
 * picks a matching DumpHandler and gives it the ExtractionHelper the subclass supplies for the
 * destination, then runs performDump. getDbms reports the database kind for any source and falls
 * back to UNKNOWN.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.Dbms;
import com.intellij.database.actions.QueryActionBase;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridHelper;
import com.intellij.database.dump.ConsoleHandler;
import com.intellij.database.dump.DatabaseViewHandler;
import com.intellij.database.dump.DumpHandler;
import com.intellij.database.dump.ExtractionHelper;
import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.model.DasSchemaChild;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbTable;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.script.ScriptModelUtil;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses fix only the destination through createHelper; the factory and config set here are
 * shared by every dump this instance performs.
 */
public abstract class DumpAction {

  private final DataExtractorFactory myFactory;
  private final ExtractionConfig myConfig;

  public DumpAction(@NotNull DataExtractorFactory factory, @NotNull ExtractionConfig config) {
    myFactory = factory;
    myConfig = config;
  }


  /**
   * A new helper is created on each call. A null handler means nothing runs, for example when the
   * console refuses to execute or the selection has no queries.
   */
  public void actionPerformed(@NotNull Project project, @NotNull DumpSource<?> source) {
    DumpHandler<?> handler = createHandler(project, source, createHelper(), myConfig, myFactory);
    if (handler == null) return;
    handler.performDump(project);
  }

  @Nullable
  public static DumpHandler<?> createHandler(@NotNull Project project,
                                             @NotNull DumpSource<?> source,
                                             ExtractionHelper manager,
                                             @NotNull ExtractionConfig config,
                                             @NotNull DataExtractorFactory factory) {
    // Console and grid sources are checked first; any other source is handled as a table source by
    // DatabaseViewHandler.
    return source instanceof ConsoleSource ? createConsoleHandler((ConsoleSource)source, manager, factory, config) :
           source instanceof DumpSource.DataGridSource ? GridHelper.get(((DumpSource.DataGridSource)source).getGrid()).createDumpHandler((DumpSource)source, manager, factory, config) :
           new DatabaseViewHandler(project, ((DbTablesSource)source).getSources(), manager, config, factory);
  }

  @Nullable
  private static DumpHandler<?> createConsoleHandler(@NotNull ConsoleSource source,
                                                     @NotNull ExtractionHelper manager,
                                                     @NotNull DataExtractorFactory factory,
                                                     @NotNull ExtractionConfig config) {
    // Open documents are saved before the console's pre-execution check, so any editor changes are
    // written first.
    FileDocumentManager.getInstance().saveAllDocuments();
    // If the console's beforeExecuteQueries returns false, the dump stops here and no handler is
    // built.
    if (!source.getConsole().beforeExecuteQueries(source.getModel())) return null;
    JBIterable<String> queries = source.getSources();
    // A script model with no statements also yields null rather than an empty dump.
    if (queries.isEmpty()) return null;
    Project project = source.getConsole().getProject();
    return new ConsoleHandler(project, queries, source.getConsole(), manager, factory, config);
  }

  @Nullable
  public static DumpSource<?> getDumpSource(@NotNull final AnActionEvent e) {
    final DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    if (dataGrid != null) {
      // Once a grid is in the context, it alone decides the result: a grid that is not ready or
      // has no rows returns null without falling back to the console or the table selection.
      return dataGrid.isReady() && !dataGrid.isEmpty() ? GridHelper.get(dataGrid).createDumpSource(dataGrid, e) : null;
    }

    JdbcConsole console = JdbcConsole.findConsole(e);
    JdbcConsoleProvider.Info info = QueryActionBase.getInfoClassic(e, DatabaseSettings.getDefaultExecOption(), null);
    // Both a console and execution info are required; if either is missing, the selected tables
    // are tried next.
    if (console != null && info != null) return new ConsoleSource(console, getAdjustedScriptModel(info));

    // Selected groups are expanded, and only elements whose kind is a data table are kept.
    final JBIterable<DbElement> elements = DatabaseContextFun.getSelectedDbElementsExpandingGroups(e.getDataContext()).filter(element -> DbImplUtilCore.isDataTable(element.getKind()));
    final JBIterable<DbTable> tables = getTables(elements);
    return tables.isEmpty() ? null : new DbTablesSource(tables);
  }

  @NotNull
  private static ScriptModel<?> getAdjustedScriptModel(@NotNull JdbcConsoleProvider.Info info) {
    // The selection is taken according to the default exec option and adjusted against the
    // document, and the script model is cut down to that range so only those statements are
    // dumped.
    TextRange range = ScriptModelUtil.getSelectionForConsole(info.editor, info.execOption);
    TextRange adjusted = ScriptModelUtil.adjustSelectionRange(info.model, info.editor.getDocument(), range, info.execOption);
    ScriptModel<?> model = info.model.subModel(adjusted);
    return model;
  }

  @NotNull
  private static JBIterable<DbTable> getTables(@NotNull final JBIterable<DbElement> elements) {
    // Data sources are collected into a set, so canConnectTo runs once per source even when many
    // selected elements share one.
    final Set<DbDataSource> sources = elements.map(DbElement::getDataSource).toSet();
    List<DbDataSource> canConnectSources = ContainerUtil.filter(sources, DbImplUtilCore::canConnectTo);
    // Elements on sources that cannot be connected are dropped. Each remaining element is
    // traversed with itself as root, without expanding into schema children, and only DbTable
    // nodes are kept. Selecting a table therefore yields that table, and selecting a schema yields
    // the tables beneath it.
    return elements
      .filter(element -> canConnectSources.contains(element.getDataSource()))
      .flatten(element -> DbImplUtilCore.traverseVisibleObjects(element.getDataSource()).withRoot(element)
        .expand(Conditions.not(DasUtil.byClass(DasSchemaChild.class))).filter(DbTable.class));
  }

  @NotNull
  public static Dbms getDbms(@Nullable DumpSource<?> object) {
    if (object instanceof ConsoleSource) {
      Dbms dbms = DbImplUtil.getDbms(((ConsoleSource)object).getConsole());
      return dbms;
    }
    if (object instanceof DbTablesSource) {
      // The kind is taken from the first table's data source, so a selection that spans several
      // sources reports the first source's kind.
      Dbms dbms = DbImplUtilCore.getDbms(((DbTablesSource)object).getSources().first());
      return dbms;
    }
    if (object instanceof DumpSource.DataGridSource) {
      Dbms dbms = DataGridUtil.getDbms(((DumpSource.DataGridSource)object).getGrid());
      return dbms;
    }
    // A null source or an unrecognised source type gives UNKNOWN.
    return Dbms.UNKNOWN;
  }

  @NotNull
  public abstract ExtractionHelper createHelper();

  public static class ToFile extends DumpAction {

    private final File myFile;

    public ToFile(@NotNull DataExtractorFactory factory, @NotNull ExtractionConfig config, @NotNull File file) {
      super(factory, config);
      myFile = file;
    }

    @Override
    @NotNull
    public ExtractionHelper createHelper() {
      // Each dump gets a fresh helper that writes to the file passed to the constructor.
      return new ExtractionHelper.FileExtractionHelper(myFile);
    }
  }

  public static class ToClipboard extends DumpAction {

    public ToClipboard(@NotNull DataExtractorFactory factory, @NotNull ExtractionConfig config) {
      super(factory, config);
    }

    @Override
    @NotNull
    public ExtractionHelper createHelper() {
      // Output goes to the system clipboard, so no destination needs to be stored.
      return new ExtractionHelper.ClipboardExtractionHelper();
    }
  }
}
