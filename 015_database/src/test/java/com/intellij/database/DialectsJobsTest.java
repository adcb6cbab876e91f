package com.intellij.database;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.ui.DataSourceTestConnectionManager;
import com.intellij.database.util.ErrorHandler;
import com.intellij.host.HostProject;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import static com.intellij.database.DatabaseJobsTest.MARIA_URL;
import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.run;
import static com.intellij.database.DatabaseJobsTest.sh;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Issue 23's job 6 (the dialects' fixes) on DatabaseJobsTest's servers. */
class DialectsJobsTest {
  /** A MariaDB user whose password expired. */
  static final String USER = NAME + "x";
  @TempDir
  static Path config;
  @TempDir
  Path folder;
  private HostProject project;

  @BeforeAll
  static void databases() throws Exception {
    DatabaseJobsTest.config = config;
    DatabaseJobsTest.databases();
    sh("mysql", "-e", "CREATE USER '" + USER + "'@'%' IDENTIFIED BY 'old'; GRANT ALL ON " + NAME + ".* TO '" + USER + "'@'%';" +
                      " ALTER USER '" + USER + "'@'%' PASSWORD EXPIRE");
  }

  @AfterAll
  static void dropDatabases() throws Exception {
    if (DatabaseJobsTest.listening(3306)) sh("mysql", "-e", "DROP USER IF EXISTS '" + USER + "'@'%'");
    DatabaseJobsTest.dropDatabases();
  }

  @AfterEach
  void close() {
    if (project != null) project.close();
  }

  /**
   * A MariaDB user whose password expired connects, but its keep-alive query fails ("You must SET PASSWORD"): Test Connection
   * offers Change Password, which asks for the new password, alters the user with it (ALTER USER, the script generator's
   * alteration of the login) and keeps it; the next Test Connection succeeds.
   */
  @Test
  void expiredPasswordIsChangedByTheTestConnectionsFix() throws Exception {
    project = Main.start(folder);
    run(project, "datasource add " + MARIA_URL + " " + USER + " old exp");
    LocalDataSource ds = DataSourceStorage.getProjectStorage(project).getDataSources().stream()
      .filter(d -> d.getName().equals("exp")).findFirst().orElseThrow();
    DataSourceTestConnectionManager.ProcessedTestConnectionResult failed = testConnection(ds);
    assertTrue(failed.getSummary().contains("You must SET PASSWORD"), failed.getSummary());
    List<ErrorInfo.Fix> fixes = failed.getFixes();
    assertEquals(List.of("Change password"), fixes.stream().map(ErrorInfo.Fix::getName).toList());

    run(project, "dialog New password=new1; Confirm password=new1; ok");
    fixes.get(0).apply(SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).build());
    for (int i = 0; i < 100 && !"new1".equals(String.valueOf(DatabaseCredentials.getInstance().loadPassword(ds))); i++) Thread.sleep(100);
    assertEquals("new1", String.valueOf(DatabaseCredentials.getInstance().loadPassword(ds)));
    try (Connection c = DriverManager.getConnection(MARIA_URL, USER, "new1")) {
      assertTrue(c.createStatement().execute("SELECT 1"));
    }
    DataSourceTestConnectionManager.ProcessedTestConnectionResult succeeded = testConnection(ds);
    assertTrue(succeeded.getFixes().isEmpty() && !succeeded.getSummary().contains("error"), succeeded.getSummary());
  }

  private DataSourceTestConnectionManager.ProcessedTestConnectionResult testConnection(LocalDataSource ds) throws Exception {
    ErrorHandler handler = new ErrorHandler();
    DataSourceTestConnectionManager.TestConnectionResult result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
      DataSourceTestConnectionManager.Companion.performTestConnection(project, ds, DatabaseCredentials.getInstance(), handler, false, c));
    return DataSourceTestConnectionManager.Companion.processTestConnectionResult(result, ds, handler);
  }
}
