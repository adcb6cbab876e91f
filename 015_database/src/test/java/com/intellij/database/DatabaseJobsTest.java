package com.intellij.database;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.autoconfig.DataSourceConfigUtil;
import com.intellij.database.autoconfig.DataSourceRegistry;
import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.debugger.SqlDebugController;
import com.intellij.database.debugger.SqlDebuggerFacade;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.util.SearchPath;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.host.PluginRegistry;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.sql.psi.SqlStatement;
import org.jetbrains.annotations.NotNull;
import com.intellij.database.console.RunSqlScriptAction;
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfiguration;
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationOptions;
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationType;
import com.intellij.database.console.runConfiguration.DatabaseScriptRunner;
import com.intellij.database.run.DeactivateBeforeRunTask;
import com.intellij.database.util.ObjectPath;
import com.intellij.execution.RunManager;
import com.intellij.execution.services.ServiceViewDescriptor;
import com.intellij.execution.services.ServiceViewProvidingContributor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.util.containers.JBIterable;
import com.intellij.database.actions.OracleDbmsOutputHandler;
import com.intellij.database.actions.ProcessDbmsOutputAction;
import com.intellij.database.console.DatabaseServiceViewContributor;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.run.session.Session;
import com.intellij.database.console.session.PlanTabController;
import com.intellij.database.plan.ExplainPlanModel;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.ui.PlanView;
import com.intellij.ui.content.Content;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.database.console.evaluation.JdbcConsoleEvaluationSupport;
import com.intellij.database.console.evaluation.JdbcCustomEvaluateHandler;
import com.intellij.host.HostEvaluations;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.util.Disposer;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.actions.EvaluateAction;
import com.intellij.xdebugger.impl.actions.handlers.CustomEvaluationDialogData;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.url.ui.DatabaseAuthPanel;
import com.intellij.database.dataSource.url.ui.DatasourceAuthWidgetHelper;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.database.editor.DatabaseEditorNotifications;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.run.ui.ErrorNotificationPanel;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ErrorHandler;
import com.intellij.host.HostApplication;
import com.intellij.host.HostProject;
import com.intellij.host.HostTextEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.xdebugger.impl.evaluate.quick.common.AbstractValueHint;
import com.intellij.xdebugger.impl.evaluate.quick.common.ValueHintType;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.UIUtil;
import com.intellij.idea.Main;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Data sources, test connection and the explorer's tree from the program's start, against the PostgreSQL and MariaDB
 * servers on 127.0.0.1 that .ci/run starts. The test makes its own database and user on each server and drops them.
 */
class DatabaseJobsTest extends ServersTestBase {
  /** Starts the program on the folder and adds the PostgreSQL and MariaDB data sources, pg and maria. */
  static HostProject startWithBothDataSources(Path folder) {
    HostProject project = Main.start(folder);
    run(project, "datasource add " + PG_URL + " " + NAME + " " + PASSWORD + " pg");
    run(project, "datasource add " + MARIA_URL + " " + NAME + " " + PASSWORD + " maria");
    return project;
  }

  @Test
  void dataSourcesAreAddedByUrlKeptInTheProjectAndRestoredOnReopen() throws Exception {
    project = Main.start(folder);
    assertEquals("added pg (PostgreSQL, " + PG_URL + ")\n", run("datasource add " + PG_URL + " " + NAME + " " + PASSWORD + " pg"));
    assertEquals("added maria (MariaDB, " + MARIA_URL + ")\n", run("datasource add " + MARIA_URL + " " + NAME + " " + PASSWORD + " maria"));
    assertEquals("no driver accepts the URL jdbc:none://x\n", run("datasource add jdbc:none://x a b"));
    String xml = Files.readString(folder.resolve(".idea/dataSources.xml"));
    assertTrue(xml.contains("<jdbc-url>" + PG_URL + "</jdbc-url>") && xml.contains("<driver-ref>mariadb</driver-ref>"), xml);
    assertFalse(Files.readString(folder.resolve(".idea/dataSources.local.xml")).contains(PASSWORD));
    project.close();
    project = Main.start(folder);
    assertEquals("pg: PostgreSQL, " + PG_URL + ", user " + NAME + "\nmaria: MariaDB, " + MARIA_URL + ", user " + NAME + "\n",
                 run("datasource list"));
    run("datasource remove pg");
    assertEquals("maria: MariaDB, " + MARIA_URL + ", user " + NAME + "\n", run("datasource list"));
  }

  /** A data source detected in the project (autoconfig) and configured silently is added to the project's data sources. */
  @Test
  void detectedDataSourceIsAddedWhenCreatedSilently() {
    project = Main.start(folder);
    DataSourceRegistry registry = new DataSourceRegistry(project);
    registry.getBuilder().withName("detected").withUrl(PG_URL).withUser(NAME).commit();
    HostApplication.getInstance().invokeAndWait(
      () -> DataSourceConfigUtil.configureDetectedDataSources(project, registry, false, true, DatabaseCredentials.getInstance()));
    assertEquals("detected: PostgreSQL, " + PG_URL + ", user " + NAME + "\n", run("datasource list"));
  }

  /**
   * Consoles from the start: a console opened on a data source attaches to a session of the data source, which
   * connects and makes the data source's current schema the session's. Running the typed statements is a paid feature: with no
   * licence (the stand-in grants none) Execute stays disabled. The console file is in the data source's consoles folder; New Query
   * Console makes a second console file and session, the first keeps its text, Open Console lists both running consoles. Close
   * Session on the session's node in the Services view closes it and its console's editor.
   */
  @Test
  void consoleAttachesToASessionThatConnectsAndExecuteStaysBehindTheLicence() throws Exception {
    project = startWithBothDataSources(folder);
    run("tree");
    assertEquals("console pg: console.sql, session console, connected, schema " + NAME + ".public\n", run("dbconsole pg"));
    assertEquals("disabled Console.Jdbc.Execute\n", run("sql SELECT * FROM items"));
    VirtualFile first = console().getVirtualFile();
    assertTrue(first.getPath().endsWith("/scratches/db/" + console().getDataSource().getUniqueId() + "/console.sql"), first.getPath());
    // The Services view: the console's session renamed ("default" is refused), then the console switched to a new session.
    String title = console().getSession().getTitle();
    run("services " + title);
    run("dialog name=default; ok");
    run("action Session.Rename");
    assertFalse(run("services").contains("default"));
    run("dialog name=mine; ok");
    run("action Session.Rename");
    assertTrue(run("services").contains("\n  mine\n"));
    run("action Console.Jdbc.ChooseSession");
    run("popup New session");
    assertEquals(title, console().getSession().getTitle());
    assertEquals("console maria: console.sql, session console, connected, schema " + NAME + "\n", run("dbconsole maria"));
    HostApplication.getInstance().invokeAndWait(() -> FileDocumentManager.getInstance().saveAllDocuments());
    run("select Database pg -> Jdbc.OpenConsole.New");
    for (int i = 0; i < 100 && JdbcConsole.getActiveConsoles(project).size() < 3; i++) sleep(100);
    run("select Database pg -> Jdbc.OpenConsole.Any");
    assertEquals("popup:\n  Default console\n  console [pg]\n  console_1 [pg]\n  New console\n  Jump to Console Files\n", run("popup"));
    assertEquals("SELECT * FROM items", Files.readString(first.toNioPath()));
    JdbcConsole second = console();
    DatabaseSession session = second.getSession();
    run("services " + session.getTitle());
    assertEquals("performed Session.Close\n", run("action Session.Close"));
    assertFalse(session.isConnected() || session.isValid() || FileEditorManager.getInstance(project).isFileOpen(second.getVirtualFile()));
  }

  /** A session with one console lists that console below the session's node in the Services view (the session node is kept by default). */
  @Test
  void aSessionWithOneConsoleListsThatConsoleBelowItsNode() throws Exception {
    project = startWithBothDataSources(folder);
    run("dbconsole pg");
    DatabaseSession session = console().getSession();
    ServiceViewProvidingContributor<?, ?> node = null;
    for (Object service : (List<?>)new DatabaseServiceViewContributor().getServices(project)) {
      if (((ServiceViewProvidingContributor<?, ?>)service).asService() == session) node = (ServiceViewProvidingContributor<?, ?>)service;
    }
    assertEquals(List.of(console()), node.getServices(project));
  }

  /**
   * The context menu of a session's node and of its console's node holds the toolbar's entries and its own; opened again and
   * again, it stays the same and the toolbar shown beside the node keeps its entries.
   */
  @Test
  void contextMenusOfASessionAndItsConsoleLeaveTheirToolbarsAsTheyAre() throws Exception {
    project = startWithBothDataSources(folder);
    run("dbconsole pg");
    ServiceViewProvidingContributor<?, ?> node = (ServiceViewProvidingContributor<?, ?>)new DatabaseServiceViewContributor().getServices(project).get(0);
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<ServiceViewDescriptor> descriptors =
      List.of(node.getViewDescriptor(project), ((ServiceViewProvidingContributor)node).getServiceDescriptor(project, console()));
    for (ServiceViewDescriptor descriptor : descriptors) {
      HostApplication.getInstance().invokeAndWait(descriptor::getContentComponent);
      int toolbar = ((DefaultActionGroup)descriptor.getToolbarActions()).getChildrenCount();
      int menu = ((DefaultActionGroup)descriptor.getPopupActions()).getChildrenCount();
      assertEquals(menu, ((DefaultActionGroup)descriptor.getPopupActions()).getChildrenCount());
      assertEquals(toolbar, ((DefaultActionGroup)descriptor.getToolbarActions()).getChildrenCount());
    }
  }

  /** A console whose log view is not made yet (in the host's unit-test mode it is made on first use) shows that view in the Services view. */
  @Test
  @SuppressWarnings({"unchecked", "rawtypes"})
  void aConsoleWithNoViewYetShowsItsViewInTheServicesView() throws Exception {
    project = startWithBothDataSources(folder);
    System.setProperty("idea.is.unit.test", "true");
    try {
      run("dbconsole pg");
    }
    finally {
      System.clearProperty("idea.is.unit.test");
    }
    ServiceViewProvidingContributor node = (ServiceViewProvidingContributor)new DatabaseServiceViewContributor().getServices(project).get(0);
    javax.swing.JComponent[] content = new javax.swing.JComponent[1];
    HostApplication.getInstance().invokeAndWait(() -> content[0] = node.getServiceDescriptor(project, console()).getContentComponent());
    assertNotNull(content[0]);
  }

  /**
   * DBMS output: the console's toggle is shown only where the server buffers output (Oracle, Db2 LUW). No such
   * server is here: a console of an Oracle data source (it needn't connect) shows it and switches it on (its reader on the
   * console's bus); a PostgreSQL console hides it.
   */
  @Test
  void dbmsOutputToggleIsShownAndSwitchedOnOnlyOnAnOracleConsole() throws Exception {
    project = Main.start(folder);
    run("datasource add " + PG_URL + " " + NAME + " " + PASSWORD + " pg");
    run("dbconsole pg");
    assertEquals("disabled Console.DbmsOutput\n", run("action Console.DbmsOutput"));
    oracle();
    assertTrue(run("dbconsole ora").startsWith("console ora: "));
    assertEquals("performed Console.DbmsOutput\n", run("action Console.DbmsOutput"));
    AnAction toggle = ActionManager.getInstance().getAction("Console.DbmsOutput");
    AnActionEvent event = AnActionEvent.createFromAnAction(toggle, null, "ServicesToolbar", Main.dataContext(project));
    toggle.update(event);
    assertTrue(Toggleable.isSelected(event.getPresentation()));
    // switched on, the console's bus (filtered to its requests) holds an auditor with the Oracle handler; switched off, none
    DataBus.Consuming bus = console().getMessageBus();
    Field auditors = bus.getClass().getDeclaredField("myWrappers"), helper = ProcessDbmsOutputAction.DBMSDataAuditor.class.getDeclaredField("helper");
    auditors.setAccessible(true);
    helper.setAccessible(true);
    Collection<?> onBus = ((Map<?, ?>)auditors.get(bus)).keySet();
    Object dbmsAuditor = onBus.stream().filter(ProcessDbmsOutputAction.DBMSDataAuditor.class::isInstance).findFirst().orElseThrow();
    assertInstanceOf(OracleDbmsOutputHandler.class, helper.get(dbmsAuditor));
    assertEquals("performed Console.DbmsOutput\n", run("action Console.DbmsOutput"));
    assertFalse(onBus.stream().anyMatch(ProcessDbmsOutputAction.DBMSDataAuditor.class::isInstance));
  }

  /**
   * The SQL debugger: its runner, registered, takes a TEXT Database Script configuration of one target in the
   * Debug executor only where a debugger facade serves the target's DBMS. No part provides one, so `debug` finds no runner; with a
   * facade the test registers on the extension point, it takes it.
   */
  @Test
  void sqlDebugRunnerTakesAScriptOfOneTargetOnlyWithADebuggerFacade() {
    project = Main.start(folder);
    RunnerAndConfigurationSettings settings =
      RunManager.getInstance(project).createConfiguration("debugged", DatabaseScriptRunConfigurationType.Companion.getInstance().getConfigurationFactories()[0]);
    DatabaseScriptRunConfiguration configuration = (DatabaseScriptRunConfiguration)settings.getConfiguration();
    configuration.getOptions().setText("select 1 from dual");
    configuration.getOptions().setTargets(new ArrayList<>(List.of(new DatabaseScriptRunConfigurationOptions.Target(oracle().getUniqueId(), null))));
    RunManager.getInstance(project).addConfiguration(settings);
    assertTrue(run("debug DatabaseScript").contains("no runner for debugged with Debug"));
    ProgramRunner<?> runner = ProgramRunner.findRunnerById("sqlDebugRunner");
    List<PluginRegistry.Registration> facades =
      PluginRegistry.getInstance().extensions.computeIfAbsent("com.intellij.database.debuggerFacade", n -> new ArrayList<>());
    PluginRegistry.Registration facade =
      new PluginRegistry.Registration("test", Map.of("dbms", "ORACLE", "implementationClass", OracleDebuggerFacade.class.getName()), null);
    facades.add(facade);
    try {
      assertTrue(runner.canRun(DefaultDebugExecutor.EXECUTOR_ID, configuration));
      assertFalse(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration));
    }
    finally {
      facades.remove(facade);
    }
  }

  /** A debugger facade that debugs every data source of its DBMS and no statement or routine (its controller is never made here). */
  public static final class OracleDebuggerFacade implements SqlDebuggerFacade {
    @Override public boolean isApplicableToDebugStatement(@NotNull SqlStatement statement) { return false; }
    @Override public boolean isApplicableToDebugRoutine(@NotNull BasicSourceAware routine) { return false; }
    @Override public boolean canDebug(@NotNull LocalDataSource dataSource) { return true; }

    @Override
    public @NotNull SqlDebugController createController(@NotNull com.intellij.openapi.project.Project project, @NotNull DatabaseConnectionPoint point,
                                                        @NotNull DatabaseSessionClient client, boolean debugWholeSql, VirtualFile file,
                                                        RangeMarker range, SearchPath searchPath) {
      throw new UnsupportedOperationException();
    }
  }

  /** A data source of an Oracle server, which isn't here (its console opens without connecting). */
  private LocalDataSource oracle() {
    LocalDataSource ds = new DatabaseDriverImpl("oracle", "Oracle", Dbms.ORACLE, null, List.of(), false).createDataSource("ora");
    ds.setUrl("jdbc:oracle:thin:@127.0.0.1:1521/XE");
    DataSourceStorage.getProjectStorage(project).addDataSource(ds);
    return ds;
  }

  /**
   * The console's statements behind the licence check (the test performs Execute itself, as the gated action would): a script of
   * several statements runs one after another into result grids and the log, a failed one is reported at its position in the
   * editor, a {@code ?} with no value takes the one typed in the parameters dialog Execute opens (Edit Parameter, not gated, changes
   * it for the next run), Browse History puts the last statement run back into the editor, and in manual-commit mode (the
   * transaction actions: mode, rollback, commit) a rollback drops the row and a commit keeps it (another connection sees it),
   * and the isolation level chosen (not gated) is the session's; PostgreSQL and MariaDB.
   */
  @Test
  void consoleRunsStatementsBehindTheLicence() throws Exception {
    project = startWithBothDataSources(folder);
    run("dbconsole pg");
    String script = "CREATE TABLE notes (id int PRIMARY KEY, text varchar(9));\nINSERT INTO notes VALUES (1, 'a'), (2, 'b');\n" +
                    "SELECT * FROM notes ORDER BY id;\nSELECT nosuch FROM notes;\nSELECT 1";
    String out = execute(project, script);
    assertTrue(out.contains("columns id, text\nrow 1: 1, a\nrow 2: 2, b\n") && !out.contains("row 1: 1\n"), out);
    assertTrue(out.contains("error: statement 4, offset " + script.indexOf("nosuch") + ": [42703] ERROR: column \"nosuch\" does not exist"), out);
    JdbcConsole console = JdbcConsole.getActiveConsoles(project).get(0);
    String query = "SELECT text FROM notes WHERE id = ?";
    run("dialog ?1=2; ok");
    out = execute(project, query);
    assertTrue(out.contains("columns text\nrow 1: b\n") && out.contains("> SELECT text FROM notes WHERE id = 2\n"), out);
    run("caret " + query.indexOf('?'));
    run("dialog ?1=1; ok");
    assertEquals("performed Console.Jdbc.EditSqlParameter\n", run("action Console.Jdbc.EditSqlParameter"));
    assertTrue(execute(project, query).contains("columns text\nrow 1: a\n"));
    perform(project, ActionManager.getInstance().getAction("Console.Jdbc.BrowseHistory"));
    assertEquals("SELECT text FROM notes WHERE id = 1;", console.getDocument().getText());
    transactionMode("Manual");
    execute(project, "INSERT INTO notes VALUES (3, 'c')");
    transaction("Console.Transaction.Rollback");
    execute(project, "INSERT INTO notes VALUES (4, 'd')");
    transaction("Console.Transaction.Commit");
    assertEquals("3 -", rows("notes"));
    transactionMode("Auto");
    assertTrue(execute(project, "SELECT id FROM notes ORDER BY id").contains("columns id\nrow 1: 1\nrow 2: 2\nrow 3: 4\n"));
    run("menu Console.Transaction.Isolation -> Serializable");
    assertTrue(execute(project, "SHOW transaction_isolation").contains("row 1: serializable\n"));
    run("dbconsole maria");
    script = "CREATE TABLE notes (id int PRIMARY KEY);\nINSERT INTO notes VALUES (7);\nSELEC 1;\nSELECT * FROM notes";
    out = execute(project, script);
    assertTrue(out.contains("error: statement 3, offset " + script.indexOf("SELEC 1") + ": ") && !out.contains("columns id\n"), out);
    dropTables("notes");
  }

  /**
   * Explain and cancel behind the licence check (the test performs the actions itself): Explain Plan (Raw) puts the server's plan rows
   * in the console's plan tab, Explain Plan shows the plan as a tree, on PostgreSQL and MariaDB; Cancel Running Statements (of the
   * session, as its node in the Services view gives it) stops a long statement with the server's cancellation error.
   */
  @Test
  void explainShowsThePlanRawAndAsATreeAndCancelStopsALongStatement() throws Exception {
    project = startWithBothDataSources(folder);
    run("dbconsole pg");
    String raw = inConsole(project, "SELECT * FROM items", () -> perform(project, ActionManager.getInstance().getAction("Console.Jdbc.ExplainPlan.Raw"))) + plan();
    assertTrue(raw.contains("log: ") && raw.contains("> EXPLAIN SELECT * FROM items\n") && raw.contains("columns QUERY PLAN\nrow 1: Seq Scan on items  (cost="), raw);
    perform(project, ActionManager.getInstance().getAction("Console.Jdbc.ExplainPlan"));
    waitIdle();
    assertTrue(plan().startsWith("Statement\n  Seq Scan\nresult "), plan());
    DatabaseSession session = console().getSession();
    long start = System.currentTimeMillis();
    String cancelled = inConsole(project, "SELECT pg_sleep(30)", () -> {
      perform(project, ActionManager.getInstance().getAction("Console.Jdbc.Execute"));
      for (int i = 0; i < 100 && session.isIdle(); i++) sleep(100);
      sleep(1000);
      AnAction cancel = ActionManager.getInstance().getAction("Console.Jdbc.Cancel");
      HostApplication.getInstance().invokeAndWait(() -> cancel.actionPerformed(
        AnActionEvent.createFromAnAction(cancel, null, "ServicesViewPopup", id -> Session.SESSION_KEY.is(id) ? session : null)));
    });
    assertTrue(cancelled.contains("error: statement 1, offset -1: [57014] ERROR: canceling statement due to user request\n"), cancelled);
    assertTrue(System.currentTimeMillis() - start < 20_000);
    run("dbconsole maria");
    inConsole(project, "SELECT * FROM owners", () -> perform(project, ActionManager.getInstance().getAction("Console.Jdbc.ExplainPlan.Raw")));
    perform(project, ActionManager.getInstance().getAction("Console.Jdbc.ExplainPlan"));
    waitIdle();
    String maria = plan();
    assertTrue(maria.startsWith("Statement\n  query_block\n    table\n") && maria.contains("row 1: 1, SIMPLE, owners, ALL, "), maria);
  }

  /** Switches the console's transaction mode (Auto or Manual) with the entry of the Transaction Mode group. */
  private void transactionMode(String mode) throws InterruptedException {
    ActionGroup group = (ActionGroup)ActionManager.getInstance().getAction("Console.Transaction.TxSettings");
    for (AnAction entry : group.getChildren(null)) {
      if (mode.equals(entry.getTemplatePresentation().getText())) perform(project, entry);
    }
    waitIdle();
  }

  /** Commits or rolls back the console's transaction with the transaction action, and waits for it. */
  private void transaction(String id) throws InterruptedException {
    perform(project, ActionManager.getInstance().getAction(id));
    waitIdle();
  }

  private void waitIdle() throws InterruptedException {
    for (int i = 0; i < 100 && !console().getSession().isIdle(); i++) Thread.sleep(100);
  }

  /** The console of the selected editor. */
  private JdbcConsole console() {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    return JdbcConsoleProvider.getValidConsole(project, FileDocumentManager.getInstance().getFile(editor.getDocument()));
  }

  /** The console's plan tab: the plan's tree (a node a line, below its parent and indented) and the raw plan's grid. */
  private String plan() {
    StringBuilder sb = new StringBuilder();
    HostApplication.getInstance().invokeAndWait(() -> {
      for (Content content : console().getView().getUi().getContents()) {
        PlanView view = PlanTabController.PLAN_VIEW_KEY.get(content);
        ExplainPlanModel result = view == null ? null : view.getCurrentResult();
        if (result == null) continue;
        if (result.getTree() != null) tree(result.getTree().getRoot(), "", sb);
        if (result.hasRawGrid()) for (Content grid : view.getOrCreateGridUi().getContents()) sb.append(DatabaseTypedCommands.gridText(grid));
      }
    });
    return sb.toString();
  }

  private static void tree(PlanModel.GenericNode node, String indent, StringBuilder sb) {
    sb.append(indent).append(node.getTitle()).append('\n');
    for (PlanModel.GenericNode child : node.getChildren()) tree(child, indent + "  ", sb);
  }

  /** Runs the text in the selected console as Execute does (its actionPerformed: the test begins behind the licence check). */
  static String execute(HostProject project, String text) throws Exception {
    return inConsole(project, text, () -> perform(project, ActionManager.getInstance().getAction("Console.Jdbc.Execute")));
  }

  /** What the console shows (results, errors, log) after the text is put in its editor, selected, and {@code run} runs. */
  static String inConsole(HostProject project, String text, Runnable run) throws Exception {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    VirtualFile file = FileDocumentManager.getInstance().getFile(editor.getDocument());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DatabaseTypedCommands.runInConsole(project, JdbcConsoleProvider.getValidConsole(project, file), editor, text, new PrintStream(out, true), run);
    return out.toString().replace("\r", "");
  }

  /** Performs the action in the selected console's editor (its actionPerformed: the test begins behind the licence check). */
  static void perform(HostProject project, AnAction action) {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    VirtualFile file = FileDocumentManager.getInstance().getFile(editor.getDocument());
    HostApplication.getInstance().invokeAndWait(() -> action.actionPerformed(
      AnActionEvent.createFromAnAction(action, null, "EditorPopup", DatabaseTypedCommands.editorContext(project, editor, file))));
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    }
    catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  @Test
  void testConnectionPrintsServerAndDriverOrTheServersError() {
    project = startWithBothDataSources(folder);
    run("datasource add " + PG_URL + " " + NAME + " wrong pgWrongPassword");
    run("datasource add jdbc:mariadb://127.0.0.1:1/" + NAME + " " + NAME + " " + PASSWORD + " mariaWrongPort");
    String pg = run("testconnection pg");
    assertTrue(pg.startsWith("Succeeded\nDBMS: PostgreSQL (ver. ") && pg.contains("Driver: PostgreSQL JDBC Driver (ver. 42.7"), pg);
    String maria = run("testconnection maria");
    assertTrue(maria.startsWith("Succeeded\nDBMS: MariaDB (ver. ") && maria.contains("Driver: MariaDB Connector/J"), maria);
    String wrongPassword = run("testconnection pgWrongPassword");
    assertTrue(wrongPassword.startsWith("Failed\n") && wrongPassword.contains("password authentication failed"), wrongPassword);
    String wrongPort = run("testconnection mariaWrongPort");
    assertTrue(wrongPort.startsWith("Failed\n") && wrongPort.contains("127.0.0.1:1"), wrongPort);
  }

  /**
   * Evaluation in consoles: Quick Evaluate Expression and Evaluate Expression are disabled from the start, as
   * evaluation is a paid feature (licence check kept); behind it, the console's quick-evaluate handler shows the hint of what is
   * selected or under the caret in the console's editor (an expression's value, a table's rows) and its evaluate handler's dialog
   * evaluates what is typed in it (a column's values, the server's error), run in the console's session.
   */
  @Test
  void expressionsAndTablesOfAConsoleAreEvaluatedInItsSession() throws Exception {
    try (Connection c = DriverManager.getConnection(PG_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE fruits (id int PRIMARY KEY, title text); INSERT INTO fruits VALUES (1, 'apple'), (2, 'plum')");
    }
    project = startWithBothDataSources(folder);
    run("tree");
    run("dbconsole pg");
    assertEquals("disabled QuickEvaluateExpression\n", run("action QuickEvaluateExpression"));
    assertEquals("select 1+2 = 3\n", hint("select 1+2, title from fruits", "1+2", true));
    String table = hint("select 1+2, title from fruits", "fruits", false);
    assertTrue(table.contains("id: int4") && table.contains("title: text") && table.contains("apple") && table.contains("plum"), table);
    run("dbconsole maria");
    assertEquals("select concat('a', 'b') = ab\n", hint("select concat('a', 'b')", "concat('a', 'b')", true));
    run("dbconsole pg");
    assertEquals("result = fruits 2 rows\n  columns {title}\n  1 {apple}\n  2 {plum}\n", dialog("title"));
    assertEquals("error: ERROR: division by zero\n", dialog("1/0"));
    dropTables("fruits");
  }

  /** What the Evaluate Expression dialog of the console's evaluate handler shows for the expression typed in it. */
  private String dialog(String expression) throws InterruptedException {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    VirtualFile file = FileDocumentManager.getInstance().getFile(editor.getDocument());
    AnActionEvent event = AnActionEvent.createFromAnAction(new EvaluateAction(), null, "Main", id -> CommonDataKeys.PROJECT.is(id) ? project
      : CommonDataKeys.EDITOR.is(id) ? editor : CommonDataKeys.VIRTUAL_FILE.is(id) ? file : null);
    CustomEvaluationDialogData data = (CustomEvaluationDialogData)BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
      new JdbcCustomEvaluateHandler().createEvaluationDialogData(Disposer.newDisposable(), project, event, c));
    CompletableFuture<String> shown = new CompletableFuture<>();
    HostEvaluations.shown(shown);
    data.getEvaluator().evaluate(expression, new XDebuggerEvaluator.XEvaluationCallback() {
      @Override
      public void evaluated(XValue result) {
        HostEvaluations.tree("result", result).thenAccept(shown::complete);
      }

      @Override
      public void errorOccurred(String message) {
        shown.complete("error: " + message);
      }
    }, null);
    return run("evaluated");
  }

  /** The hint of the part of the text in the selected console's editor: with the part selected, or the caret in it. */
  private String hint(String text, String selected, boolean select) {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    int start = text.indexOf(selected);
    HostApplication.getInstance().invokeAndWait(() -> {
      HostApplication.getInstance().runWriteAction(() -> editor.getDocument().setText(text));
      PsiDocumentManager.getInstance(project).commitAllDocuments();
      if (select) editor.getSelectionModel().setSelection(start, start + selected.length());
      else editor.getSelectionModel().removeSelection();
      editor.getCaretModel().moveToOffset(start + 1);
      AbstractValueHint hint = JdbcConsoleEvaluationSupport.QUICK_EVALUATE_HANDLER.createValueHint(project, editor, editor.offsetToXY(start + 1),
                                                                                                  ValueHintType.MOUSE_ALT_OVER_HINT);
      assertNotNull(hint, selected);
      hint.invokeHint();
    });
    return run("evaluated");
  }

  /**
   * The Data Sources and Drivers dialog from the program's start, in a display (the tests' JVM is headless): MariaDB added by host,
   * port, database, user and password (its answered dialog after the driver list), PostgreSQL from a URL in the dialog's window,
   * whose Test Connection shows the server's error or its and the driver's versions.
   */
  @Test
  void dataSourcesDialogAddsByHostPortOrUrlAndTestsTheConnection() throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "the dialog is shown in a window (.ci/run runs the tests under xvfb-run)");
    Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Didea.config.path=" + config,
                                         "-cp", System.getProperty("java.class.path"), "com.intellij.idea.Main", folder.toString())
      .redirectErrorStream(true).start();
    StringBuffer output = new StringBuffer();
    Thread reader = new Thread(() -> {
      try {
        program.getInputStream().transferTo(new java.io.OutputStream() {
          @Override
          public void write(int b) {
            output.append((char)b);
          }
        });
      }
      catch (java.io.IOException ignored) {
      }
    });
    reader.start();
    PrintStream in = new PrintStream(program.getOutputStream(), true);
    try {
      in.println("dialog Name=maria; Host=127.0.0.1; Port=3306; Database=" + NAME + "; User=" + NAME + "; Password=" + PASSWORD + "; ok");
      in.println("action DatabaseView.AddDataSourcesGroup");
      in.println("popup MariaDB");
      in.println("dialog URL=" + PG_URL + "; ok");
      in.println("action DatabaseView.AddDataSourceFromUrl");
      shown(in, output, "Test connection");
      in.println("window Name=pg; User=" + NAME + "; Password=wrong; Test connection");
      assertTrue(shown(in, output, "Failed").contains("password authentication failed"), output::toString);
      in.println("window Password=" + PASSWORD + "; Test connection");
      String succeeded = shown(in, output, "Succeeded");
      assertTrue(succeeded.contains("DBMS: PostgreSQL (ver. ") && succeeded.contains("PostgreSQL JDBC Driver (ver. 42.7") &&
                 succeeded.contains("  label: PostgreSQL 1"), succeeded);
      in.println("window Port=1; Test connection");
      assertTrue(shown(in, output, "Failed").contains("Connection to 127.0.0.1:1 refused"), output::toString);
      in.println("window Port=5432; OK");
      // Data Source Properties opens the dialog itself: the commands typed after it answer the dialog shown.
      in.println("select Database pg");
      in.println("action DatabaseView.PropertiesAction");
      in.println("window OK");
      in.println("quit");
      assertTrue(program.waitFor(30, TimeUnit.SECONDS), output::toString);
      assertTrue(output.toString().contains("window Data Sources and Drivers\nperformed DatabaseView.PropertiesAction\n"), output::toString);
    }
    finally {
      program.destroy();
    }
    project = Main.start(folder);
    assertEquals("maria: MariaDB, " + MARIA_URL + ", user " + NAME + "\npg: PostgreSQL, " + PG_URL + ", user " + NAME + "\n",
                 run("datasource list"));
    assertTrue(run("testconnection maria").startsWith("Succeeded\n") && run("testconnection pg").startsWith("Succeeded\n"));
  }

  /** Add from path: the file chooser and the new data source's dialog (path and driver) answered, an H2 database file. */
  @Test
  void dataSourceIsAddedFromTheDatabaseFilesPath() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:h2:" + folder.resolve("h2/db"), "sa", "x"); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE notes (id int PRIMARY KEY)");
    }
    project = Main.start(folder);
    run("dialog File=" + folder.resolve("h2/db.mv.db"));
    run("dialog Path=" + folder.resolve("h2/db") + "; Driver=H2");
    run("dialog Name=h2; User=sa; Password=x");
    assertTrue(run("action DatabaseView.AddDataSourceFromPath").startsWith("performed"));
    String list = ""; // the data source is made after the path's dialog closes, through the (answered) manager dialog
    for (long end = System.currentTimeMillis() + 10_000; list.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(100)) {
      list = run("datasource list");
    }
    assertEquals("h2: H2, jdbc:h2:" + folder.resolve("h2/db") + ", user sa\n", list);
    assertTrue(run("tree h2").contains("    PUBLIC\n      tables\n        NOTES\n"));
  }

  /** What the program prints for "windows" once its shown windows hold the text (20 s at most), from the output's end on. */
  private static String shown(PrintStream in, StringBuffer output, String text) throws InterruptedException {
    int from = output.length();
    for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(300)) {
      in.println("windows");
      if (output.indexOf(text, from) >= 0) {
        Thread.sleep(500);
        return output.substring(from);
      }
    }
    return output.substring(from);
  }

  @Test
  void authPanelOfTheDataSourcePageSavesUserAndPasswordWhereItsStorageSays() {
    project = Main.start(folder);
    run("datasource add " + PG_URL + " nobody wrong pg");
    LocalDataSource ds = DataSourceStorage.getProjectStorage(project).getDataSources().get(0);
    DatabaseAuthPanel auth = new DatabaseAuthPanel(project, ds, DatabaseCredentials.getInstance());
    auth.reset(ds, true);
    DatabaseAuthProvider.AuthWidget widget = auth.getAuthWidget();
    UIUtil.findComponentOfType(widget.getComponent(), JBTextField.class).setText(NAME);
    DatasourceAuthWidgetHelper.setPassword(widget, PASSWORD);
    auth.save(ds, true);
    assertEquals(NAME, ds.getUsername());
    String saved = run("testconnection pg");
    assertTrue(saved.startsWith("Succeeded\n"), saved);
    DatasourceAuthWidgetHelper.setPasswordStorage(widget, LocalDataSource.Storage.NEVER);
    auth.save(ds, true);
    String never = run("testconnection pg");
    assertTrue(never.startsWith("Failed\n"), never);
  }

  @Test
  void explorerTreeShowsTheSynchronizedSchemasTablesViewsColumnsKeysAndIndices() throws Exception {
    project = startWithBothDataSources(folder);
    run("datasource add " + PG_URL + " " + NAME + " wrong pgWrongPassword");
    DataSourceStorage.getProjectStorage(project).getDataSources().stream().filter(ds -> ds.getName().equals("pgWrongPassword"))
      .forEach(ds -> ds.setGroupName("team/old"));
    assertEquals("""
                   pg
                     %s
                       public
                         tables
                           items
                             columns
                               id int4 not null
                               name text not null
                             keys
                               items_pkey
                             indexes
                               items_name
                               items_pkey
                         views
                           named
                             columns
                               name text
                   """.formatted(NAME), run("tree pg"));
    sql(MARIA_URL, "CREATE TABLE people (id int, name varchar(9), born date)");
    String maria = run("tree maria");
    sql(MARIA_URL, "DROP TABLE people");
    assertTrue(maria.contains("      people\n        columns\n          id INT\n          name VARCHAR(9)\n          born DATE\n"), maria);
    assertTrue(maria.startsWith("maria\n  " + NAME + "\n    tables\n      owners\n        columns\n          id INT not null\n" +
                                "          title VARCHAR(20)\n        keys\n          PRIMARY\n"), maria);
    assertTrue(maria.contains("      pets\n        columns\n          id INT not null\n          owner INT\n        keys\n" +
                              "          PRIMARY\n        foreign keys\n          pets_ibfk_1\n"), maria);
    assertTrue(run("tree").contains("folder team\n  folder old\n    pgWrongPassword\n      error: "));
    String wrongPassword = run("tree pgWrongPassword");
    assertTrue(wrongPassword.startsWith("pgWrongPassword\n  error: ") && wrongPassword.contains("password authentication failed"), wrongPassword);
  }

  @Test
  void databaseToolWindowShowsTheExplorerTreeOfTheDataSources() {
    project = startWithBothDataSources(folder);
    assertTrue(run("tree pg").startsWith("pg\n"));
    String window = run("toolwindow Database");
    assertTrue(window.startsWith("toolwindow Database \"Database\"\n") && window.contains("  button: Data Source Properties\n"), window);
    assertTrue(window.contains("  tree: pg\n  tree:   " + NAME + "\n  tree:     public\n  tree:       tables\n  tree:         items\n" +
                               "  tree:           columns\n  tree:             id") && window.endsWith("  tree: maria\n"), window);
  }

  /** The explorer's filter model: a child that the filter shows is found at the index it is shown at. */
  @Test
  void explorerFilterGivesTheIndexOfAShownChild() {
    javax.swing.tree.DefaultMutableTreeNode root = new javax.swing.tree.DefaultMutableTreeNode("pg");
    for (String name : List.of("items", "named", "owners")) root.add(new javax.swing.tree.DefaultMutableTreeNode(name));
    javax.swing.JTree tree = new javax.swing.JTree(root);
    com.intellij.database.view.TreeFilterModel model = new com.intellij.database.view.TreeFilterModel(tree.getModel(), tree);
    tree.setModel(model);
    model.filter("n");
    assertEquals(2, model.getChildCount(root));
    assertEquals(List.of(0, 1), List.of(model.getIndexOfChild(root, root.getChildAt(1)), model.getIndexOfChild(root, root.getChildAt(2))));
  }

  @Test
  void explorerContextMenuHidesSchemasSetsColorsAndMovesDataSourcesOutOfAFolder() throws Exception {
    try (Connection c = DriverManager.getConnection(PG_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
      s.execute("CREATE SCHEMA extra");
    }
    try {
      explorerContextMenu();
    }
    finally {
      try (Connection c = DriverManager.getConnection(PG_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
        s.execute("DROP SCHEMA extra");
      }
    }
  }

  private void explorerContextMenu() {
    project = startWithBothDataSources(folder);
    LocalDataSource pg = DataSourceStorage.getProjectStorage(project).getDataSources().get(0);
    LocalDataSource maria = DataSourceStorage.getProjectStorage(project).getDataSources().get(1);
    pg.setGroupName("team");
    maria.setGroupName("team");
    run("tree pg");
    String menu = run("select Database team/pg/" + NAME + "/extra -> DatabaseView.HideSchemas");
    assertTrue(menu.contains("  menu: DatabaseView.HideSchemas\n") && menu.endsWith("performed DatabaseView.HideSchemas\n"), menu);
    String tree = run("tree pg");
    assertTrue(tree.contains("public") && !tree.contains("extra"), tree);
    run("select Database team/pg/" + NAME + "/public -> DatabaseView.HideSchemas");
    assertEquals("pg\n  " + NAME + "\n", run("tree pg"));

    assertNull(DatabaseColorManager.getColor(project, pg));
    String color = run("select Database team/pg -> Blue");
    assertTrue(color.contains("  menu: DatabaseView.PropertiesAction\n") && color.contains("  menu: DatabaseView.Colors\n") &&
               color.endsWith("performed Blue\n"), color);
    assertNotNull(DatabaseColorManager.getColor(project, pg));

    assertTrue(run("select Database team/maria -> DatabaseView.CutDataSources").endsWith("performed DatabaseView.CutDataSources\n"));
    assertTrue(run("select Database -> DatabaseView.PasteDataSources").endsWith("performed DatabaseView.PasteDataSources\n"));
    assertNull(maria.getGroupName());
    String all = run("tree");
    assertTrue(all.startsWith("folder team\n  pg\n") && all.contains("\nmaria\n"), all);

    // A paste of copied data sources imports them through the (answered) Data Sources and Drivers dialog.
    run("select Database team/pg -> DatabaseView.CopyDataSources");
    run("dialog ok");
    String paste = run("select Database -> DatabaseView.PasteDataSources");
    assertTrue(paste.endsWith("performed DatabaseView.PasteDataSources\n"), paste);
    assertEquals(3, DataSourceStorage.getProjectStorage(project).getDataSources().size());

    String move = run("select Database team/pg -> DatabaseView.ForestNodeMoveToTheTopLevelAction");
    assertTrue(move.endsWith("performed DatabaseView.ForestNodeMoveToTheTopLevelAction\n"), move);
    assertNull(pg.getGroupName());

    // New Folder asks for the name in a popup, which takes the answer as a dialog does.
    run("dialog New Folder=archive; ok");
    assertTrue(run("select Database -> DatabaseView.CreateNewFolder").endsWith("performed DatabaseView.CreateNewFolder\n"));
    assertTrue(run("tree").contains("folder archive\n"));
  }

  /**
   * The host's Delete on the explorer's selection: on a data source it asks its question and, answered, removes the data source from
   * the project; on a table it stays disabled without a licence, as Drop does (dropping database objects is a paid feature).
   */
  @Test
  void deleteInTheExplorerRemovesTheDataSourceAfterItsQuestion() {
    project = startWithBothDataSources(folder);
    run("tree pg");
    run("select Database pg/" + NAME + "/public/tables/items");
    assertEquals("disabled $Delete\n", run("action $Delete"));
    run("select Database pg");
    run("dialog ok");
    assertEquals("performed $Delete\n", run("action $Delete"));
    assertTrue(run("dialog").contains(": OK\n"));
    assertEquals("maria: MariaDB, " + MARIA_URL + ", user " + NAME + "\n", run("datasource list"));
  }

  /**
   * The database startup activities run as the project opens, with no failure; their listener of edits hides the error panel shown
   * in the editor of a table's DDL file.
   */
  @Test
  void startupActivitiesRunAtTheOpenAndAnEditHidesTheErrorPanelOfADatabaseEditor() throws InterruptedException {
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream err = System.err;
    System.setErr(new PrintStream(log, true));
    try {
      project = Main.start(folder);
    }
    finally {
      System.setErr(err);
    }
    assertFalse(log.toString().contains("startup activity"), log.toString());
    run("datasource add " + PG_URL + " " + NAME + " " + PASSWORD + " pg");
    run("tree pg");
    DbDataSource dataSource = DbPsiFacade.getInstance(project).getDataSources().get(0);
    DasObject items = DasUtil.dasTraverser().withRoots(dataSource.getModel().getModelRoots()).traverse().find(o -> o.getName().equals("items"));
    VirtualFile data = DbImplUtil.findDataVirtualFile(DbImplUtilCore.findElement(dataSource, items), true);
    // The table's DDL file (its data file opens in the table editor).
    VirtualFile file = data.getFileSystem().findFileByPath(data.getPath() + ".sql");
    HostTextEditor editor = (HostTextEditor)FileEditorManager.getInstance(project).openFile(file, true)[0];
    // The DDL comes into the document in the background, a change that hides the panel too: the error is shown after it.
    for (int i = 0; i < 200 && !editor.getEditor().getDocument().getText().contains("create table"); i++) Thread.sleep(50);
    HostApplication.getInstance().invokeAndWait(() -> {});
    ErrorHandler handler = new ErrorHandler();
    handler.addError("relation gone", new SQLException("relation gone"));
    HostApplication.getInstance().invokeAndWait(() -> assertTrue(DatabaseEditorNotifications.showErrorInEditor(project, handler, file)));
    assertTrue(editor.getBanners().stream().anyMatch(b -> b instanceof ErrorNotificationPanel p && p.getMessage().contains("relation gone")));
    HostApplication.getInstance().invokeAndWait(
      () -> HostApplication.getInstance().runWriteAction(() -> editor.getEditor().getDocument().insertString(0, "x")));
    assertTrue(editor.getBanners().stream().noneMatch(b -> b instanceof ErrorNotificationPanel));
  }

  /**
   * Run SQL script: the action is hidden in the free tier (licence check kept), so the test runs what it runs,
   * RunSqlScriptAction.perform, with a file of statements on PostgreSQL and MariaDB: a failing statement is reported and the
   * run goes on with the next one, the run's console has each statement and a summary.
   */
  @Test
  void sqlScriptRunsOnEachTargetAndGoesOnPastAFailingStatement() throws Exception {
    project = startWithBothDataSources(folder);
    run("tree pg");
    assertFalse(run("select Database pg").contains("DatabaseView.RunSqlScript"));
    VirtualFile script = script("scripted");
    List<Pair<LocalDataSource, ObjectPath>> targets = new ArrayList<>();
    for (LocalDataSource ds : DataSourceStorage.getProjectStorage(project).getDataSources()) targets.add(Pair.create(ds, null));
    HostApplication.getInstance().invokeAndWait(() -> RunSqlScriptAction.INSTANCE.perform(project, JBIterable.of(script), targets));
    String console = consoleText(RunContentManager.getInstance(project).getSelectedContent(), 2);
    assertTrue(console.contains("Connecting to pg...") && console.contains("Connecting to maria...") && console.contains("nowhere"), console);
    assertTrue(console.contains("Summary: 6 of 6 statements executed, 1 failed"), console);
    assertEquals("3 3", rows("scripted"));
    dropTables("scripted");
  }

  /**
   * The Database Script configuration: listed by `configurations`, its page shows its file (analysed) and target; `run` finds no
   * runner in the free tier (DatabaseScriptRunner keeps the licence check), so the test runs it with that runner as `run` would:
   * its Disconnect step, then its file on its target into the run's console.
   */
  @Test
  void databaseScriptConfigurationRunsItsFileOnItsTargetAfterItsDisconnectStep() throws Exception {
    project = Main.start(folder);
    run("datasource add " + MARIA_URL + " " + NAME + " " + PASSWORD + " maria");
    assertTrue(run("configurations").contains("DatabaseScript\tDatabase Script\n"));
    LocalDataSource maria = DataSourceStorage.getProjectStorage(project).getDataSources().get(0);
    RunnerAndConfigurationSettings settings =
      RunManager.getInstance(project).createConfiguration("scripts", DatabaseScriptRunConfigurationType.Companion.getInstance().getConfigurationFactories()[0]);
    DatabaseScriptRunConfiguration configuration = (DatabaseScriptRunConfiguration)settings.getConfiguration();
    configuration.getOptions().setMode(DatabaseScriptRunConfigurationOptions.Mode.FILE);
    configuration.getOptions().setFiles(new ArrayList<>(List.of(script("configured").getPath())));
    configuration.getOptions().setTargets(new ArrayList<>(List.of(new DatabaseScriptRunConfigurationOptions.Target(maria.getUniqueId(), null))));
    DeactivateBeforeRunTask disconnect = new DeactivateBeforeRunTask.Provider(project).createTask(configuration);
    DeactivateBeforeRunTask.State state = new DeactivateBeforeRunTask.State();
    state.setDataSourceId(maria.getUniqueId());
    disconnect.loadState(state);
    disconnect.setEnabled(true);
    configuration.setBeforeRunTasks(List.of(disconnect));
    RunManager.getInstance(project).addConfiguration(settings);
    String page = run("runsettings DatabaseScript scripts; 1000");
    assertTrue(page.contains("  row: | configured.sql  " + folder + " | OK\n") && page.contains("  item: maria\n"), page);
    assertTrue(run("run DatabaseScript").contains("no runner for scripts with Run"));

    DatabaseScriptRunner runner = new DatabaseScriptRunner();
    runner.execute(ExecutionEnvironmentBuilder.create(DefaultRunExecutor.getRunExecutorInstance(), configuration).runner(runner).build());
    String console = consoleText(RunContentManager.getInstance(project).getSelectedContent(), 1);
    assertTrue(console.contains("drop table nowhere\n[") && console.contains("Summary: 6 of 6 statements executed, 1 failed"), console);
    assertEquals("- 3", rows("configured"));
    dropTables("configured");
  }

  /** A script of six statements on the table: it makes it, inserts three rows and updates one; a drop of a missing table between fails. */
  private VirtualFile script(String table) throws Exception {
    Path file = folder.resolve(table + ".sql");
    Files.writeString(file, ("create table T (id int primary key, name varchar(20));\ninsert into T values (1, 'ann');\n" +
                             "insert into T values (2, 'bob');\ndrop table nowhere;\ninsert into T values (3, 'cy');\n" +
                             "update T set name = 'bo' where id = 2;\n").replace("T", table));
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file.toFile());
  }

  /** The run content's console once it shows that many summaries (a minute at most). */
  private static String consoleText(RunContentDescriptor descriptor, int summaries) throws InterruptedException {
    ConsoleViewImpl console = (ConsoleViewImpl)descriptor.getExecutionConsole();
    for (int i = 0; i < 600 && console.getText().split("Summary: ", -1).length <= summaries; i++) Thread.sleep(100);
    return console.getText();
  }

  /** Drops the tables a test made on both servers, so that the explorer's tree of the others' tests shows none of them. */
  static void dropTables(String... tables) throws SQLException {
    for (String url : List.of(PG_URL, MARIA_URL)) {
      try (Connection c = DriverManager.getConnection(url, NAME, PASSWORD); Statement s = c.createStatement()) {
        for (String table : tables) s.execute("DROP TABLE IF EXISTS " + table);
      }
    }
  }

  /** The rows of the table on PostgreSQL and on MariaDB ("-" where it is missing). */
  static String rows(String table) throws SQLException {
    List<String> counts = new ArrayList<>();
    for (String url : List.of(PG_URL, MARIA_URL)) {
      try (Connection c = DriverManager.getConnection(url, NAME, PASSWORD); Statement s = c.createStatement();
           ResultSet r = s.executeQuery("SELECT count(*) FROM " + table)) {
        r.next();
        counts.add(String.valueOf(r.getInt(1)));
      }
      catch (SQLException e) {
        counts.add("-");
      }
    }
    return String.join(" ", counts);
  }

  private String run(String command) {
    return run(project, command);
  }

  /** What the typed command prints. */
  static String run(HostProject project, String command) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Main.execute(project, command, new PrintStream(out, true));
    return out.toString().replace("\r", "");
  }
}
