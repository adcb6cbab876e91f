package com.intellij.database;

import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.explorer.ColorBunch;
import com.intellij.database.view.DatabaseColorManager;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static com.intellij.database.DatabaseJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Query files and the VFS glue, from the program's start. */
class QueryFilesJobsTest extends ServersTestBase {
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

  /**
   * A query file made by New Query File (Jdbc.OpenConsole.New.InPath) and a console's file resolve their data source through the
   * registered providers (the console's, else the file's mapping); the project view shows the query file's data source by its
   * name. The core's console service hands on the open consoles, and its CSV service the formats CsvSettings keeps.
   */
  @Test
  void queryFilesAndConsolesResolveTheirDataSourceThroughTheProviders() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    Files.createDirectories(folder.resolve("queries"));
    run(project, "dialog File name=q1; File path=" + folder.resolve("queries") + "; ok");
    run(project, "select Database pg -> Jdbc.OpenConsole.New.InPath");
    assertEquals("q1.sql [ignored] [text: q1.sql [pg]]\n", run(project, "projectview queries"));
    var query = com.intellij.openapi.vfs.LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("queries/q1.sql"));
    var psiManager = com.intellij.psi.PsiManager.getInstance(project);
    assertEquals("pg", com.intellij.database.util.DbImplUtilCore.getForcedDataSource(psiManager.findFile(query)).getName());

    run(project, "dbconsole maria");
    var consoles = com.intellij.database.console.JdbcConsoleService.getInstance().getActiveConsoles(project);
    assertEquals(2, consoles.size()); // the query file's and maria's
    var console = consoles.stream().map(com.intellij.database.console.JdbcConsole.class::cast)
      .filter(c -> c.getVirtualFile().getName().equals("console.sql")).findFirst().orElseThrow();
    assertEquals("maria", com.intellij.database.util.DbImplUtilCore.getForcedDataSource(psiManager.findFile(console.getVirtualFile())).getName());
    Files.writeString(folder.resolve("plain.sql"), "select 1;");
    var plain = com.intellij.openapi.vfs.LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("plain.sql"));
    assertNull(com.intellij.database.util.DbImplUtilCore.getForcedDataSource(psiManager.findFile(plain)));

    assertEquals(com.intellij.database.settings.CsvSettings.getSettings().getCsvFormats(),
                 com.intellij.database.csv.CsvSettingsService.getInstance().getCsvSettings().getCsvFormats());
  }

  /** A session's tool window is made on first use, and goes once its last tab is closed: the next use makes a new one. */
  @Test
  void sessionToolWindowGoesWithItsLastTab() {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    var helper = new com.intellij.database.run.session.SessionToolWindowHelper("Sessions", com.intellij.icons.AllIcons.Nodes.Folder);
    var window = helper.getOrCreateToolWindow(project);
    assertSame(window, helper.getToolWindow(project));
    var content = com.intellij.ui.content.ContentFactory.getInstance().createContent(new javax.swing.JPanel(), "s", false);
    window.getContentManager().addContent(content);
    window.getContentManager().removeContent(content, true);
    assertNull(helper.getToolWindow(project));
    assertNotNull(helper.getOrCreateToolWindow(project));
  }

  /** A removed data source's console files lose their mapping to it: the per-file mappings keep only the other's. */
  @Test
  void removedDataSourceLeavesTheFileMappings() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "dbconsole pg");
    run(project, "dbconsole maria");
    List<LocalDataSource> dataSources = DataSourceStorage.getProjectStorage(project).getDataSources();
    String pg = dataSources.get(0).getUniqueId(), maria = dataSources.get(1).getUniqueId();
    DataSourcePerFileMappingsImpl mappings = DataSourcePerFileMappingsImpl.getInstance(project);
    assertTrue(mappings.getState().mappings.values().containsAll(List.of(pg, maria)), mappings.getState().mappings.toString());
    run(project, "datasource remove pg");
    for (int i = 0; i < 50 && mappings.getState().mappings.containsValue(pg); i++) Thread.sleep(100);
    assertEquals(List.of(maria), List.copyOf(mappings.getState().mappings.values()));
  }
}
