package com.intellij.database;

import com.intellij.host.HostProject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The setup the *JobsTest classes share: the test's own database and user on the PostgreSQL and MariaDB servers on 127.0.0.1
 * that .ci/run starts (made before a class's tests, dropped after them), a config folder a class, a project folder a test, and
 * the project a test started closed after it.
 */
abstract class ServersTestBase {
  static final String NAME = "t015_" + ProcessHandle.current().pid();
  static final String PASSWORD = "pw" + NAME;
  static final String PG_URL = "jdbc:postgresql://127.0.0.1:5432/" + NAME;
  static final String MARIA_URL = "jdbc:mariadb://127.0.0.1:3306/" + NAME;

  @TempDir
  static Path config;
  @TempDir
  Path folder;
  HostProject project;

  @BeforeAll
  static void databases() throws Exception {
    assumeTrue(listening(5432) && listening(3306), "PostgreSQL and MariaDB on 127.0.0.1 (.ci/run starts them)");
    System.setProperty("idea.config.path", config.toString());
    dropDatabases();
    sh("runuser", "-u", "postgres", "--", "psql", "-v", "ON_ERROR_STOP=1",
       "-c", "CREATE ROLE " + NAME + " LOGIN PASSWORD '" + PASSWORD + "'", "-c", "CREATE DATABASE " + NAME + " OWNER " + NAME);
    sh("mysql", "-e", "CREATE DATABASE " + NAME + "; CREATE USER '" + NAME + "'@'%' IDENTIFIED BY '" + PASSWORD + "';" +
                      " GRANT ALL ON " + NAME + ".* TO '" + NAME + "'@'%'");
    try (Connection c = DriverManager.getConnection(PG_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE items (id int PRIMARY KEY, name text NOT NULL)");
      s.execute("CREATE INDEX items_name ON items (name)");
      s.execute("CREATE VIEW named AS SELECT name FROM items");
    }
    try (Connection c = DriverManager.getConnection(MARIA_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE owners (id int PRIMARY KEY, title varchar(20))");
      s.execute("CREATE TABLE pets (id int PRIMARY KEY, owner int, FOREIGN KEY (owner) REFERENCES owners (id))");
    }
  }

  @AfterAll
  static void dropDatabases() throws Exception {
    if (!listening(5432) || !listening(3306)) return;
    sh("runuser", "-u", "postgres", "--", "psql", "-c", "DROP DATABASE IF EXISTS " + NAME + " WITH (FORCE)", "-c", "DROP ROLE IF EXISTS " + NAME);
    sh("mysql", "-e", "DROP DATABASE IF EXISTS " + NAME + "; DROP USER IF EXISTS '" + NAME + "'@'%'");
  }

  @AfterEach
  void close() {
    if (project != null) project.close();
  }

  static boolean listening(int port) {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  static void sh(String... command) throws Exception {
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    process.getOutputStream().close();
    String output = new String(process.getInputStream().readAllBytes());
    assertTrue(process.waitFor(30, TimeUnit.SECONDS), String.join(" ", command));
    assertEquals(0, process.exitValue(), output);
  }
}
