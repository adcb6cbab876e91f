package com.intellij.database;

import com.intellij.database.vfs.DatabaseVirtualFileSystem;
import com.intellij.host.HostProject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

/** The explorer's diagnostics (issue 23, job 4) from the program's start, on DatabaseJobsTest's PostgreSQL data source. */
class DiagnosticsJobsTest {
  @TempDir
  static Path config;
  @TempDir
  Path folder;
  private HostProject project;

  @BeforeAll
  static void databases() throws Exception {
    DatabaseJobsTest.config = config;
    DatabaseJobsTest.databases();
  }

  @AfterAll
  static void dropDatabases() throws Exception {
    DatabaseJobsTest.dropDatabases();
  }

  @AfterEach
  void close() {
    if (project != null) project.close();
  }

  /**
   * Record Diagnostics on a data source: started, a connection (Test Connection's query) and stopped; the Stop notification
   * (posted later on the UI thread) names the recording's file, which holds the connection, its statement and its end.
   */
  @Test
  void recordingHoldsTheConnectionAndItsStatements() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    assertTrue(run(project, "select Database pg -> DatabaseView.Diagnostics.RecordDiagnostics").contains("performed"));
    run(project, "testconnection pg");
    run(project, "select Database pg -> DatabaseView.Diagnostics.RecordDiagnostics");
    String shown = "";
    for (int i = 0; i < 100 && !shown.contains("Stop:"); i++, Thread.sleep(100)) shown = run(project, "notifications");
    Matcher stop = Pattern.compile("Stop: Stop (\\S+\\.log)").matcher(shown);
    assertTrue(stop.find(), shown);
    String recording = Files.readString(Path.of(stop.group(1)));
    for (String record : new String[]{"recording started: data source pg", "connected to " + DatabaseJobsTest.PG_URL + " as " + NAME,
      "execute: select 1", "disconnected", "recording stopped: data source pg"}) {
      assertTrue(recording.contains(record), record + " in\n" + recording);
    }
  }

  /** JDBC Log Settings turned on at the finest level: the next connection's driver logs its calls, the query's text among them. */
  @Test
  void jdbcLogShowsTheDriversCalls() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "dialog Checkbox enabled=true; Log level=FINEST; ok");
    run(project, "select Database pg -> DatabaseView.Diagnostics.JdbcLog");
    assertTrue(Files.readString(folder.resolve(".idea/dataSources.local.xml")).contains("name=\"jdbc.log.driver.level\" value=\"FINEST\""));
    List<String> logged = new CopyOnWriteArrayList<>();
    Handler handler = new Handler() {
      @Override public void publish(LogRecord record) { logged.add(String.valueOf(record.getMessage()) + " " + List.of(record.getParameters() == null ? new Object[0] : record.getParameters())); }
      @Override public void flush() { }
      @Override public void close() { }
    };
    Logger logger = Logger.getLogger("org.postgresql");
    logger.addHandler(handler);
    try {
      run(project, "testconnection pg");
    }
    finally {
      logger.removeHandler(handler);
    }
    assertTrue(logged.stream().anyMatch(m -> m.contains("query=\"select 1\"")), String.join("\n", logged));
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
}
