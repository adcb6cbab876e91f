package com.intellij.database;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.editor.DataGridContainer;
import com.intellij.openapi.fileEditor.FileEditorManager;
import org.junit.jupiter.api.Test;

import java.util.regex.Pattern;

import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.PASSWORD;
import static com.intellij.database.DatabaseJobsTest.PG_URL;
import static com.intellij.database.DatabaseJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Usage statistics from the program's start: the registered collectors record the events of the jobs they
 * watch where the host keeps them (locally, printed by `statistics`), and the state collectors report when polled.
 */
class StatisticsJobsTest extends ServersTestBase {
  /**
   * A connection opened (the explorer's tree) and one refused (a wrong password: the server's SQL state) are recorded by the
   * connection collector, a data source added and removed by its storage listener; polled, the state collectors report the data
   * sources and the explorer's options. A table's data editor's WHERE filter applied (behind the licence check, in-process) is
   * recorded by the grid collector.
   */
  @Test
  void connectionsDataSourcesAndGridFiltersAreRecorded() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "datasource add " + PG_URL + " " + NAME + " wrong" + PASSWORD + " bad");
    run(project, "tree bad");
    run(project, "datasource remove bad");
    run(project, "table pg public.items");
    DataGrid grid = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
    TableDataJobsTest.panel(grid.getFilterComponent().getFilterPanel(), grid, "id > 0");

    String events = run(project, "statistics");
    for (String event : new String[]{
      "counter db.connections/10 connection.succeeded \\{.*dbms=POSTGRES.*}",
      "counter db.connections/10 connection.failed \\{.*sql_state=28P01.*}",
      "counter db.connections/10 data.source.modified \\{.*type=CREATED.*}",
      "counter db.connections/10 data.source.modified \\{.*type=REMOVED.*}",
      "counter db.data.grid.statistics/9 where_usage \\{dbms=POSTGRES}",
      "state db.datasource.config/28 datasource \\{.*dbms=MARIA[,}]",
      "state db.explorer.options.state/1 hiddenKinds \\{count=0}"}) {
      assertTrue(Pattern.compile(event, Pattern.MULTILINE).matcher(events).find(), event + " in\n" + events);
    }
  }

  /**
   * The database action promoter, as the host's dispatcher asks it for the actions one shortcut is bound to: outside the explorer
   * only Edit Source (an editor opener) moves first, in it Refresh does too; Refresh performed there introspects the data source,
   * which the introspection collector records with what it found.
   */
  @Test
  void promoterOrdersAShortcutsActionsAndTheRefreshItRunsIsRecorded() {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    assertTrue(run(project, "keystroke $Copy DatabaseView.Refresh Jdbc.OpenEditor.DDL").startsWith("order: Jdbc.OpenEditor.DDL $Copy DatabaseView.Refresh\n"));
    run(project, "select Database pg");
    assertEquals("order: Jdbc.OpenEditor.DDL DatabaseView.Refresh $Copy\nperformed DatabaseView.Refresh\n",
                 run(project, "keystroke $Copy DatabaseView.Refresh Jdbc.OpenEditor.DDL"));
    String finished = "counter db.introspection/1 introspection.finished \\{(?=.*result=SUCCESS)(?=.*dbms=POSTGRES)(?=.*total_objects=[1-9]).*}";
    for (int i = 0; i < 100 && !Pattern.compile(finished, Pattern.MULTILINE).matcher(run(project, "statistics")).find(); i++) sleep();
    assertTrue(Pattern.compile(finished, Pattern.MULTILINE).matcher(run(project, "statistics")).find(), run(project, "statistics"));
  }

  /**
   * The database context templates: SQL Templates on a table of the explorer lists the SQL templates that use a database context
   * macro; one chosen is expanded into the data source's console, its macros giving the table's name and columns.
   */
  @Test
  void contextTemplateWritesTheSelectedTableIntoTheConsole() {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    String menu = run(project, "select Database pg/" + NAME + "/public/tables/items -> Select the columns of the table");
    assertTrue(menu.contains("menu:   Insert a row into the table") && menu.contains("performed Select the columns of the table"), menu);
    assertTrue(run(project, "editor").contains("SELECT id, name FROM \"items\";"), run(project, "editor"));
  }

  private static void sleep() {
    try {
      Thread.sleep(100);
    }
    catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
