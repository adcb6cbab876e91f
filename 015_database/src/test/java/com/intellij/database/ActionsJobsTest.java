package com.intellij.database;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.model.ModelExternalData;
import com.intellij.database.run.ScriptingClientDataConsumer;
import com.intellij.host.HostApplication;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.database.util.DbImplUtilCore;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Every action of the part registered and reached; the jobs of the actions brought in with it. */
class ActionsJobsTest extends ServersTestBase {
  /** Every action and group 015's plugin.xml registers resolves to its class, and its update runs on a table selected in the explorer; Edit Source opens its DDL. */
  @Test
  void everyRegisteredActionUpdatesOnAnExplorerSelection() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "select Database pg/" + NAME + "/public/tables/items");
    NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(Path.of("src/main/resources/META-INF/plugin.xml").toFile()).getElementsByTagName("*");
    List<String> failed = new ArrayList<>();
    int updated = 0;
    for (int i = 0; i < nodes.getLength(); i++) {
      Element e = (Element)nodes.item(i);
      if (!e.getTagName().equals("action") && !e.getTagName().equals("group") || e.getAttribute("id").isEmpty()) continue;
      AnAction action = ActionManager.getInstance().getAction(e.getAttribute("id"));
      if (action == null || !e.getAttribute("class").isEmpty() && !action.getClass().getName().equals(e.getAttribute("class"))) {
        failed.add(e.getAttribute("id") + ": " + action);
        continue;
      }
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "DatabaseViewPopup", Main.dataContext(project));
      try {
        HostApplication.getInstance().invokeAndWait(() -> action.update(event));
        updated++;
      }
      catch (RuntimeException ex) {
        failed.add(e.getAttribute("id") + ": " + ex);
      }
    }
    assertEquals(List.of(), failed);
    assertTrue(updated > 150, "updated " + updated);
    run(project, "select Database pg/" + NAME + "/public/tables/items -> Edit Source");
    assertTrue(run(project, "editor 8000").contains("tabs: Data, Structure (disabled), DDL*"));
  }

  /** Select Row and Select Column in a console result's grid widen its selection to the whole row and to the whole column. */
  @Test
  void selectRowAndColumnWidenTheGridsSelection() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "dbconsole pg");
    DatabaseJobsTest.execute(project, "SELECT 1 AS a, 2 AS b, 3 AS c UNION ALL SELECT 4, 5, 6");
    DataGrid grid = ScriptingClientDataConsumer.getDataGrid(TableDataJobsTest.resultInContext(project));
    Main.CONTEXT.remove(CommonDataKeys.EDITOR.getName());
    TableDataJobsTest.select(grid, 1, 1);
    assertEquals("performed Console.TableResult.SelectRow\n", run(project, "action Console.TableResult.SelectRow"));
    assertEquals("1 3", grid.getSelectionModel().getSelectedRows().size() + " " + grid.getSelectionModel().getSelectedColumns().size());
    TableDataJobsTest.select(grid, 1, 1);
    assertEquals("performed Console.TableResult.SelectColumn\n", run(project, "action Console.TableResult.SelectColumn"));
    assertEquals("2 1", grid.getSelectionModel().getSelectedRows().size() + " " + grid.getSelectionModel().getSelectedColumns().size());
  }

  /** Tools > Edit External Data on a data source whose options name an external data file opens that file; hidden without one. */
  @Test
  void editExternalDataOpensTheDataSourcesExternalDataFile() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    Path data = Files.writeString(folder.resolve("pg-data.xml"), "<data/>");
    assertTrue(run(project, "select Database pg -> DatabaseView.EditExternalData").contains("no enabled entry DatabaseView.EditExternalData"));
    LocalDataSource pg = DbImplUtilCore.getMaybeLocalDataSource(com.intellij.database.psi.DbPsiFacade.getInstance(project).getDataSources().stream()
      .filter(ds -> ds.getName().equals("pg")).findFirst().orElseThrow());
    ModelExternalData.setExternalDataPath(pg, data.toString());
    String menu = run(project, "select Database pg -> DatabaseView.EditExternalData");
    assertTrue(menu.contains("performed DatabaseView.EditExternalData"), menu);
    assertTrue(run(project, "editor").contains("pg-data.xml"));
  }

  /** Restore Removed Data Sources adds back one removed; after the project reopens without its dataSources.xml, Restore Missing all. */
  @Test
  void restoreDataSourcesFromHistoryAddsBackRemovedAndMissingOnes() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "datasource remove maria");
    assertEquals("performed DatabaseView.RestoreRemovedDataSources\n", run(project, "action DatabaseView.RestoreRemovedDataSources"));
    assertTrue(run(project, "datasource list").contains("maria: MariaDB"));
    project.close();
    Files.delete(folder.resolve(".idea/dataSources.xml"));
    project = Main.start(folder);
    assertEquals("", run(project, "datasource list"));
    run(project, "action DatabaseView.RestoreMissingDataSources");
    assertEquals(List.of("pg", "maria"), run(project, "datasource list").lines().map(l -> l.substring(0, l.indexOf(':'))).toList());
  }

  /** Tools > Configure Layout... keeps the dialog's text in the data source's settings. */
  @Test
  void configureLayoutKeepsTheTextInTheDataSourcesSettings() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "dialog Configuration=tables by prefix; ok");
    assertTrue(run(project, "select Database pg -> DatabaseView.ConfigureLayout").contains("performed DatabaseView.ConfigureLayout"));
    assertTrue(Files.readString(folder.resolve(".idea/dataSources.xml")).contains("<layout-configuration key=\"pg\">tables by prefix<"));
  }

  /** Version Control holds Rollback on a DDL data source; on a data source without a DDL mapping it holds nothing and is disabled. */
  @Test
  void versionControlGroupShowsRollbackOnDdlDataSourcesOnly() throws Exception {
    Files.writeString(Files.createDirectories(folder.resolve("ddl")).resolve("shop.sql"), "CREATE TABLE items (id int);\n");
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "dialog Name=shop ddl; Dialect=POSTGRES; Files=" + folder.resolve("ddl") + "; ok");
    run(project, "menu DatabaseView.AddDataSourcesGroup -> DDL Data Source");
    assertTrue(run(project, "select Database shop ddl").contains("menu: DatabaseView.VcsGroup\n  menu:   ChangesView.Revert\n"));
    assertTrue(run(project, "select Database pg").contains("menu: DatabaseView.VcsGroup (disabled)\n  menu: "));
  }
}
