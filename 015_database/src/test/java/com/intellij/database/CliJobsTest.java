package com.intellij.database;

import com.intellij.database.cli.CliConfiguration;
import com.intellij.database.cli.CliRunTargetProvider;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.LexemeIndicators;
import com.intellij.database.cli.bcp.MssqlBcpDumpConfiguration;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.host.HostNotifications;
import com.intellij.idea.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.PASSWORD;
import static com.intellij.database.DatabaseJobsTest.run;
import static com.intellij.database.DatabaseJobsTest.sh;
import static com.intellij.database.TableDataJobsTest.perform;
import static com.intellij.database.TableDataJobsTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Dump and restore with the servers' own tools (Dump/Restore with, DatabaseCliAction; paid: hidden in the free
 * tier, the test performs them), on DatabaseJobsTest's servers, into a new database of each; bcp's command line.
 */
class CliJobsTest extends ServersTestBase {
  /** The new database each server's dump is restored into. */
  static final String RESTORED = NAME + "_015cli";

  @BeforeAll
  static void restoredDatabases() throws Exception {
    sh("runuser", "-u", "postgres", "--", "psql", "-v", "ON_ERROR_STOP=1", "-c", "CREATE DATABASE " + RESTORED + " OWNER " + NAME);
    sh("mysql", "-e", "CREATE DATABASE " + RESTORED + "; GRANT ALL ON " + RESTORED + ".* TO '" + NAME + "'@'%'");
  }

  @AfterAll
  static void dropRestoredDatabases() throws Exception {
    if (listening(5432) && listening(3306)) {
      sh("runuser", "-u", "postgres", "--", "psql", "-c", "DROP DATABASE IF EXISTS " + RESTORED + " WITH (FORCE)");
      sh("mysql", "-e", "DROP DATABASE IF EXISTS " + RESTORED);
    }
  }

  /**
   * PostgreSQL: Dump with 'pg_dump' on the schema public (the dialog's database and schema from the selection, the custom archive
   * format, the file), then Restore with 'pg_restore' on public of a data source of the new database: its rows are there.
   * MariaDB: Dump with 'mysqldump' on the schema, then Restore with 'mysql' (the file as its input) on the new one's schema.
   * The host, port and user come from the data source, the password goes in the tool's environment (PGPASSWORD, MYSQL_PWD).
   */
  @Test
  void databasesAreDumpedAndRestoredIntoNewDatabasesWithTheServersTools() throws Exception {
    sql(DatabaseJobsTest.PG_URL, "INSERT INTO items VALUES (1, 'one'), (2, 'two')");
    sql(DatabaseJobsTest.MARIA_URL, "INSERT INTO owners VALUES (1, 'Ann')", "INSERT INTO pets VALUES (7, 1)");
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "datasource add jdbc:postgresql://127.0.0.1:5432/" + RESTORED + " " + NAME + " " + PASSWORD + " pgnew");
    run(project, "datasource add jdbc:mariadb://127.0.0.1:3306/" + RESTORED + " " + NAME + " " + PASSWORD + " marianew");

    Path pgDump = folder.resolve("dumps/pg.dump");
    run(project, "tree pg");
    assertTrue(run(project, "select Database pg/" + NAME + "/public -> Dump with 'pg_dump'").contains("no enabled entry"));
    assertTrue(done(() -> run(project, "dialog Format=Custom archive; Output path=" + pgDump + "; ok"), "DatabaseView.CliDump"));
    assertTrue(Files.size(pgDump) > 0);
    run(project, "tree pgnew");
    run(project, "select Database pgnew/" + RESTORED + "/public");
    assertTrue(done(() -> run(project, "dialog Path to dump=" + pgDump + "; ok"), "DatabaseView.CliRestore"));
    assertEquals("1 one, 2 two", query(DatabaseJobsTest.PG_URL.replace(NAME, RESTORED), "SELECT id, name FROM items ORDER BY id"));

    Path mariaDump = folder.resolve("dumps/maria.sql");
    run(project, "tree maria");
    run(project, "select Database maria/" + NAME);
    assertTrue(done(() -> run(project, "dialog Output path=" + mariaDump + "; ok"), "DatabaseView.CliDump"));
    run(project, "tree marianew");
    run(project, "select Database marianew/" + RESTORED);
    assertTrue(done(() -> run(project, "dialog Path to dump=" + mariaDump + "; ok"), "DatabaseView.CliRestore"));
    assertEquals("7 1 Ann", query(DatabaseJobsTest.MARIA_URL.replace(NAME, RESTORED),
                                  "SELECT p.id, o.id, o.title FROM pets p JOIN owners o ON p.owner = o.id"));
  }

  /** A flag without a value is taken out of the command wherever it stands, the last word included. */
  @Test
  void flagIsRemovedFromTheCommandsEnd() {
    String command = DbCliUtil.getCommandWithout("pg_dump -w -d db -w", new LexemeIndicators(new String[]{"-w"}, false, true));
    assertEquals(List.of("pg_dump", "-d", "db"), List.of(command.trim().split("\\s+")));
  }

  /** Answers the dialog the action opens, performs it and waits for the tool's end (its notification): whether it exited with 0. */
  private boolean done(Runnable answer, String action) throws InterruptedException {
    answer.run();
    int shown = HostNotifications.shown().size();
    perform(project, action);
    for (int i = 0; i < 600 && HostNotifications.shown().size() == shown; i++) Thread.sleep(100);
    return HostNotifications.shown().size() > shown && !HostNotifications.shown().get(shown).getType().name().equals("ERROR");
  }

  /**
   * bcp (SQL Server's tool, not on this machine): the command the dialog runs gets the server as "host,port", the user, and -N; the
   * password goes to the tool's input. A script in bcp's place prints what it gets.
   */
  @Test
  void bcpGetsTheServerUserAndPasswordOnItsInput() throws Exception {
    Path bcp = folder.resolve("bcp");
    Files.writeString(bcp, "#!/bin/sh\nread password\necho \"$* password=$password\"\n");
    Files.setPosixFilePermissions(bcp, PosixFilePermissions.fromString("rwxr-xr-x"));
    project = Main.start(folder);
    LocalDataSource dataSource = new LocalDataSource();
    dataSource.setName("sqlserver");
    CliConfiguration bcpDump = MssqlBcpDumpConfiguration.INSTANCE;
    Path out = folder.resolve("out/orders.dat");
    String command = bcpDump.getCommand("\"" + bcp + "\" dbo.orders out \"" + out + "\" -c",
                                        new CliConfiguration.Parameters("sa", "db.example", "1433", null, null, null));
    CliConfiguration.CliBuilder builder = bcpDump.getCliBuilder(project);
    CliConfiguration.CliBuilderContext context = new CliConfiguration.CliBuilderContext(
      dataSource, bcpDump.getParameterizableArguments(), command, "secret", CliRunTargetProvider.getDefaultRunTarget(), null);
    CliConfiguration.CliProcessInfo info = builder.build(context);
    assertEquals(List.of(bcp.toString(), "dbo.orders", "out", out.toString(), "-c", "-Usa", "-Sdb.example,1433", "-N"),
                 info.commandLine().getCommandLineList(null));
    assertTrue(Files.isDirectory(out.getParent()));
    OSProcessHandler handler = new CapturingProcessHandler(info.processStarter().start(), null, info.command());
    builder.primeProcess(handler, info.commandLine(), context);
    assertEquals("dbo.orders out " + out + " -c -Usa -Sdb.example,1433 -N password=secret\n",
                 ((CapturingProcessHandler)handler).runProcess(10000).getStdout());
  }
}
