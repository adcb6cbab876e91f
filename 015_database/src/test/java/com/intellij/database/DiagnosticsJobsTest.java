package com.intellij.database;

import com.intellij.database.actions.diagnostic.DumpModelCopyTextAction;
import com.intellij.database.actions.diagnostic.DumpModelDialog;
import com.intellij.database.actions.diagnostic.DumpModelUseXmlAction;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.vfs.DatabaseVirtualFileSystem;
import com.intellij.host.HostApplication;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The explorer's diagnostics from the program's start, on DatabaseJobsTest's PostgreSQL data source. */
class DiagnosticsJobsTest extends ServersTestBase {
  /**
   * Record Diagnostics on a data source: started, a connection (Test Connection's query) and stopped; the Stop notification
   * (posted later on the UI thread) names the recording's file, which holds the connection, its statement and its end. A connection
   * that fails (a wrong password) is recorded with its error.
   */
  @Test
  void recordingHoldsTheConnectionAndItsStatements() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    String recording = recordTestConnection("pg");
    for (String record : new String[]{"recording started: data source pg", "connected to " + DatabaseJobsTest.PG_URL + " as " + NAME,
      "execute: select 1", "disconnected", "recording stopped: data source pg"}) {
      assertTrue(recording.contains(record), record + " in\n" + recording);
    }
    run(project, "datasource add " + DatabaseJobsTest.PG_URL + " " + NAME + " wrong pgWrongPassword");
    String failed = recordTestConnection("pgWrongPassword");
    assertTrue(failed.contains("connection to " + DatabaseJobsTest.PG_URL + " failed: FATAL: password authentication failed"), failed);
  }

  /** Record Diagnostics of the data source around its Test Connection: the recording, in the file the Stop notification names. */
  private String recordTestConnection(String dataSource) throws Exception {
    assertTrue(run(project, "select Database " + dataSource + " -> DatabaseView.Diagnostics.RecordDiagnostics").contains("performed"));
    run(project, "testconnection " + dataSource);
    run(project, "select Database " + dataSource + " -> DatabaseView.Diagnostics.RecordDiagnostics");
    Pattern stopped = Pattern.compile("Stopped: Diagnostics recorded to (\\S+/" + dataSource + "-\\S+\\.log)");
    String shown = "";
    for (int i = 0; i < 100 && !stopped.matcher(shown).find(); i++, Thread.sleep(100)) shown = run(project, "notifications");
    Matcher stop = stopped.matcher(shown);
    assertTrue(stop.find(), shown);
    return Files.readString(Path.of(stop.group(1)));
  }

  /**
   * JDBC Log Settings turned on at the finest level: the next connection's driver logs its calls, the query's text among them
   * (MariaDB's driver through slf4j, bound to java.util.logging).
   */
  @Test
  void jdbcLogShowsTheDriversCalls() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "dialog Enabled=true; Log level=FINEST; ok");
    run(project, "select Database pg -> DatabaseView.Diagnostics.JdbcLog");
    assertTrue(Files.readString(folder.resolve(".idea/dataSources.local.xml")).contains("name=\"jdbc.log.driver.level\" value=\"FINEST\""));
    run(project, "dialog Enabled=true; Log level=FINEST; ok");
    run(project, "select Database maria -> DatabaseView.Diagnostics.JdbcLog");
    List<String> logged = new CopyOnWriteArrayList<>();
    Handler handler = new Handler() {
      @Override public void publish(LogRecord record) { logged.add(String.valueOf(record.getMessage()) + " " + List.of(record.getParameters() == null ? new Object[0] : record.getParameters())); }
      @Override public void flush() { }
      @Override public void close() { }
    };
    Logger logger = Logger.getLogger("org.postgresql");
    Logger mariaLogger = Logger.getLogger("org.mariadb.jdbc");
    logger.addHandler(handler);
    mariaLogger.addHandler(handler);
    try {
      run(project, "testconnection pg");
      run(project, "testconnection maria");
    }
    finally {
      logger.removeHandler(handler);
      mariaLogger.removeHandler(handler);
    }
    assertTrue(logged.stream().anyMatch(m -> m.contains("query=\"select 1\"")), String.join("\n", logged));
    assertTrue(logged.stream().anyMatch(m -> m.contains("execute query: select 1")), String.join("\n", logged));
  }

  /** Fill Database Files Cache (internal) on the data source makes the source file of every object of its model. */
  @Test
  void fillFilesCacheMakesTheObjectsFiles() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "select Database pg");
    assertTrue(run(project, "action DatabaseView.FillDbFilesCache").contains("performed"));
    Field files = DatabaseVirtualFileSystem.class.getDeclaredField("myFiles");
    files.setAccessible(true);
    String paths = String.join("\n", ((Map<String, ?>)files.get(DatabaseVirtualFileSystem.getDatabaseFileSystem())).keySet());
    for (String object : new String[]{"items", "name", "items_name", "named"}) {
      assertTrue(Pattern.compile("%3D" + object + "\\.sql$", Pattern.MULTILINE).matcher(paths).find(), object + " in\n" + paths);
    }
  }

  /**
   * Prepare Introspection Diagnostic on a table writes its bundle: the data source's settings, the model of the table and its
   * parents (the view beside it left out) and what the introspector reads of the table from the server now.
   */
  @Test
  void introspectionDiagnosticWritesItsBundle() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "select Database pg/" + NAME + "/public/tables/items -> DatabaseView.Tools.PrepareIntrospectionDiagnostic");
    String shown = run(project, "notifications");
    Matcher dir = Pattern.compile("collected: <a href=\"view\">(\\S+)</a>").matcher(shown);
    assertTrue(dir.find(), shown);
    Path bundle = Path.of(dir.group(1));
    assertTrue(Files.readString(bundle.resolve("dataSource.txt")).contains("\nDriver id: postgresql\n"));
    String model = Files.readString(bundle.resolve("model.xml"));
    assertTrue(model.contains("<column Name=\"id\" Position=\"1\" StoredType=\"int4\" NotNull=\"true\"/>") && !model.contains("named"), model);
    String introspected = Files.readString(bundle.resolve("introspector.txt"));
    assertTrue(introspected.contains(NAME + ".public.items:\nitems: table\n    + columns"), introspected);
  }

  /**
   * Dump Model (internal) on a table shows its model as text in its dialog (made as the action makes it; answered with OK: the
   * tests run without a display); its toolbar's XML toggle shows the model as XML, its Copy puts the text on the clipboard.
   */
  @Test
  void dumpModelShowsTheModelAsTextAndXml() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    BasicModel model = (BasicModel)DataSourceStorage.getProjectStorage(project).getDataSources().get(0).getModel();
    BasicElement items = model.basicTraverser().traverse().find(e -> e.getName().equals("items"));
    run(project, "dialog ok");
    DumpModelDialog dialog = new DumpModelDialog(List.of(items));
    HostApplication.getInstance().invokeAndWait(dialog::doIt);
    Field field = DumpModelDialog.class.getDeclaredField("document");
    field.setAccessible(true);
    Document document = (Document)field.get(dialog);
    assertTrue(document.getText().contains("items: table\n    + columns\n        id: column"), document.getText());
    AnActionEvent event = AnActionEvent.createFromDataContext("DbDump", null, DataContext.EMPTY_CONTEXT);
    new DumpModelUseXmlAction(dialog, () -> "XML", null, null).setSelected(event, true);
    assertTrue(document.getText().contains("<table Name=\"items\">\n          <column Name=\"id\""), document.getText());
    new DumpModelCopyTextAction(dialog, () -> "Copy", AllIcons.Actions.Copy).actionPerformed(event);
    assertTrue(run(project, "clipboard 2000").startsWith("clipboard: <?xml"));
  }
}
