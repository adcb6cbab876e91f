package com.intellij.database;

import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.explorer.ColorBunch;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.host.HostProject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.intellij.database.DatabaseJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** Issue 23, job 3: query files and the VFS glue, from the program's start. */
class QueryFilesJobsTest {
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
   * A console's file shows its data source: the tab title is the console's name with the data source's (the console root type's
   * name), and once the explorer's Colors menu gave the data source a colour the tab has that colour. Version control ignores the
   * project's default queries folder, the data sources' per-machine file and folder, not the shared dataSources.xml (the
   * storage folder was the whole .idea folder, so dataSources.xml counted as ignored).
   */
  @Test
  void consoleTabShowsItsDataSourceAndItsColourAndQueryFilesAreIgnored() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    assertEquals("console pg: console.sql, session console, connected, schema " + DatabaseJobsTest.NAME + ".public\n",
                 run(project, "dbconsole pg"));
    assertEquals("editor console.sql (tab: console [pg])\n", run(project, "editor").lines().findFirst().orElseThrow() + "\n");

    run(project, "select Database pg -> Blue");
    LocalDataSource pg = DataSourceStorage.getProjectStorage(project).getDataSources().get(0);
    ColorBunch blue = DatabaseColorManager.getEffectiveColorBunch(project, pg);
    assertNotNull(blue);
    assertEquals(String.format("editor console.sql (tab: console [pg]) (tab colour: #%06x)", blue.getFileColor().getRGB() & 0xffffff),
                 run(project, "editor").lines().findFirst().orElseThrow());

    Files.createDirectories(folder.resolve("queries"));
    Files.createDirectories(folder.resolve(".idea/dataSources"));
    String view = run(project, "projectview");
    assertEquals(".idea/\nqueries/ [ignored]\n", view.replaceAll("(?m)^(?!\\.idea/|queries/).*\n", ""), view);
    String idea = run(project, "projectview .idea");
    assertEquals("dataSources/ [ignored]\ndataSources.local.xml [ignored]\ndataSources.xml\n",
                 idea.replaceAll("(?m)^(?!dataSources).*\n", ""), idea);
  }
}
