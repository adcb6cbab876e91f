package com.intellij.database;

import com.intellij.database.actions.DbProcessDebugInternalAction;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.host.HostProject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.PASSWORD;
import static com.intellij.database.DatabaseJobsTest.PG_URL;
import static com.intellij.database.DatabaseJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The explorer's introspection levels and the internal diagnostics from the program's start on a PostgreSQL
 * data source.
 */
class InternalsJobsTest extends ServersTestBase {
  @AfterEach
  void internalModeOff() {
    System.clearProperty("idea.is.internal");
  }

  private HostProject start() {
    project = com.intellij.idea.Main.start(folder);
    run(project, "datasource add " + PG_URL + " " + NAME + " " + PASSWORD + " pg");
    run(project, "tree pg");
    return project;
  }

  /**
   * Level 1 set on a schema from the explorer's menu makes the next refresh read its objects' names only (no columns); Auto gives
   * the schema back the data source's level, and the refresh after reads everything. Drop Details (internal mode) drops a table's
   * columns from the model at once.
   */
  @Test
  void schemaLevelIsFollowedByTheNextRefreshAndDetailsAreDropped() {
    start();
    String menu = run(project, "select Database pg/" + NAME + "/public -> DatabaseView.IntrospectionLevel.1");
    assertTrue(menu.contains("DatabaseView.IntrospectionLevel.Auto"), menu);
    String tree = run(project, "tree pg");
    assertTrue(tree.contains("items") && !tree.contains("items_name"), tree);
    // The schema's node shows its level now.
    run(project, "select Database pg/" + NAME + "/public\u2002 level 1 -> DatabaseView.IntrospectionLevel.Auto");
    tree = run(project, "tree pg");
    assertTrue(tree.contains("items_name"), tree);

    System.setProperty("idea.is.internal", "true");
    run(project, "select Database pg/" + NAME + "/public/tables/items -> DatabaseView.DropDetailsLevel");
    String shown = run(project, "toolwindow Database"); // the drop runs in the background
    for (long end = System.currentTimeMillis() + 10_000; shown.contains("items_name") && System.currentTimeMillis() < end; ) {
      shown = run(project, "toolwindow Database");
    }
    assertTrue(shown.contains("items") && !shown.contains("items_name"), shown);
  }

  /**
   * Data Source from Model File reads the model file Prepare Introspection Diagnostic wrote into a new data source (its file's name
   * made unique) with that model's objects and the driver of its DBMS; the loading is counted by the model loading collector.
   */
  @Test
  void dataSourceIsMadeFromAModelFile() throws Exception {
    start();
    run(project, "select Database pg/" + NAME + " -> DatabaseView.Tools.PrepareIntrospectionDiagnostic");
    java.util.regex.Matcher dir = java.util.regex.Pattern.compile("collected: <a href=\"view\">(\\S+)</a>").matcher(run(project, "notifications"));
    assertTrue(dir.find());
    run(project, "dialog File=" + Path.of(dir.group(1), "model.xml"));
    run(project, "dialog ok");
    run(project, "action DatabaseView.DataSourceFromModel");
    com.intellij.database.dataSource.LocalDataSource made = DataSourceStorage.getProjectStorage(project).getDataSources().get(1);
    assertTrue(made.getName().equals("model") && made.getDbms() == com.intellij.database.Dbms.POSTGRES, made.getName());
    com.intellij.database.model.DasObject items = made.getModel().traverser().traverse().find(o -> o.getName().equals("items"));
    assertTrue(com.intellij.database.util.DasUtil.getColumns(items).map(c -> c.getName()).toList().equals(java.util.List.of("id", "name")));
    String statistics = run(project, "statistics");
    assertTrue(java.util.regex.Pattern.compile("loading_data_source.finished \\{[^}]*total_objects=8").matcher(statistics).find(), statistics);
  }

  /** The node diagnostic dialog on a table of the explorer lists the selection, the element's identity and its content. */
  @Test
  void nodeDiagnosticListsTheSelectedElementsFacts() throws Exception {
    String shown = inDisplay("select Database pg/" + NAME + "/public/tables/items", "action DatabaseView.NodeDiagnostic");
    assertTrue(shown.contains("window \"Database Node Diagnostic\"\n  label: Selected: Element items: Table") &&
               shown.contains("items</a>: Table"), shown);
  }

  /** The explorer tree's debug dialog (internal) opens, not modal, on the shown explorer. */
  @Test
  void treeDebugDialogOpensOnTheShownExplorer() throws Exception {
    String shown = inDisplay("toolwindow Database", "action DatabaseView.TreeTweak");
    assertTrue(shown.contains("performed DatabaseView.TreeTweak") && shown.contains("window \"Database Explorer Tree Debug\""), shown);
  }

  /** Model statistics count the elements in memory; Force Unload with nothing selected lets the models go, so none is in memory. */
  @Test
  void modelStatisticsCountTheElementsInMemory() throws Exception {
    String shown = inDisplay("toolwindow Database", "action DatabaseView.ModelStatistics", "action DatabaseView.ModelForceUnload");
    assertTrue(shown.contains("In memory: 11/11 (100.000000%)") && shown.contains("Now in memory: 0/11"), shown);
  }

  /** Debugging the driver's process: its JVM waits for the debugger on the loopback interface only. */
  @Test
  void driverDebugListensOnLoopbackOnly() {
    ConsoleRunConfiguration rc = new ConsoleRunConfiguration();
    rc.VM_PARAMETERS = "";
    DbProcessDebugInternalAction.setUpForDebug(rc);
    assertTrue(rc.VM_PARAMETERS.contains(",address=127.0.0.1:"), rc.VM_PARAMETERS);
  }

  /** What the program, started in a display (the tests' JVM is headless) with the pg data source synchronized, shows for the commands. */
  private String inDisplay(String... commands) throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "the windows are shown in a display (.ci/run runs the tests under xvfb-run)");
    Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Didea.config.path=" + config,
                                         "-cp", System.getProperty("java.class.path"), "com.intellij.idea.Main", folder.toString())
      .redirectErrorStream(true).start();
    try (PrintStream in = new PrintStream(program.getOutputStream(), true)) {
      in.println("datasource add " + PG_URL + " " + NAME + " " + PASSWORD + " pg");
      in.println("tree pg");
      for (String command : commands) in.println(command);
      in.println("windows 1000");
      in.println("quit");
    }
    String output = new String(program.getInputStream().readAllBytes());
    assertTrue(program.waitFor(60, TimeUnit.SECONDS), output);
    return output;
  }
}
