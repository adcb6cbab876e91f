package com.intellij.database;

import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.diff.TableDiffBuilder;
import com.intellij.database.diff.TableDiffSettingsHolder;
import com.intellij.database.diff.TableDiffBuilder.TableDiffResult;
import com.intellij.database.diff.TableDiffEditor.DiffTablePanel;
import com.intellij.database.diff.TableDiffViewer;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.view.DatabaseView;
import com.intellij.diff.DiffManager;
import com.intellij.diff.util.Side;
import com.intellij.host.HostApplication;
import com.intellij.host.HostProject;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Disposer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.PASSWORD;
import static com.intellij.database.DatabaseJobsTest.PG_URL;
import static com.intellij.database.DatabaseJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Issue 21's jobs (table editor, grid actions, export, import, compare) from the program's start, on DatabaseJobsTest's servers. */
class TableDataJobsTest {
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
   * Compare Content on two tables selected in the explorer (its actionPerformed: the entry is hidden without a licence) shows
   * their diff: a row only the left has is deleted, one that differs in a cell modified (the cell marked), one only the right
   * has inserted.
   */
  @Test
  void compareContentShowsTheDeletedModifiedAndInsertedRowsOfTwoTables() throws Exception {
    try (Connection c = DriverManager.getConnection(PG_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE before_rows (id int PRIMARY KEY, name text)");
      s.execute("CREATE TABLE after_rows (id int PRIMARY KEY, name text)");
      s.execute("INSERT INTO before_rows VALUES (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd')");
      s.execute("INSERT INTO after_rows VALUES (1, 'a'), (3, 'x'), (4, 'd'), (5, 'e')");
    }
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    String menu = run(project, "select Database pg/" + NAME + "/public/tables/before_rows");
    assertFalse(menu.contains("DatabaseView.CompareTables"), menu);
    List<BasicNode> nodes = new ArrayList<>();
    for (String table : List.of("before_rows", "after_rows")) {
      run(project, "select Database pg/" + NAME + "/public/tables/" + table);
      nodes.add(((BasicNode[])Main.CONTEXT.get(DatabaseView.DATABASE_NODES.getName()))[0]);
    }
    Main.CONTEXT.put(DatabaseView.DATABASE_NODES.getName(), nodes.toArray(BasicNode[]::new));
    AnAction compare = ActionManager.getInstance().getAction("DatabaseView.CompareTables");
    HostApplication.getInstance().invokeAndWait(() -> compare.actionPerformed(
      AnActionEvent.createFromAnAction(compare, null, "DatabaseViewPopup", Main.dataContext(project))));

    TableDiffViewer viewer = (TableDiffViewer)DiffManager.getInstance().getShownViewers().get(0);
    TableDiffResult result = null;
    for (int i = 0; i < 200 && result == null; i++) {
      Thread.sleep(100);
      HostApplication.getInstance().invokeAndWait(() -> {});
      result = viewer.getDiffResult();
    }
    assertNotNull(result, viewer.getStatusText());
    List<String> ranges = new ArrayList<>();
    for (TableDiffBuilder.RowDiffRange range : result.rowDiff) {
      ranges.add(range.getType() + (range.getFuzzy() ? " fuzzy " : " ") + range.getRanges().first + range.getRanges().second);
    }
    assertEquals(List.of("REMOVE (1,2)(1,1)", "REPLACE fuzzy (2,3)(1,2)", "INSERT (4,4)(3,4)"), ranges);
    assertEquals("3 differences", viewer.getStatusText());
    DiffTablePanel left = viewer.getEditor(Side.LEFT).getDataGrid();
    DiffTablePanel right = viewer.getEditor(Side.RIGHT).getDataGrid();
    assertEquals(TableDiffViewer.DELETED, left.getMarkupModel().getRowHeaderAttributes(1));
    assertEquals(TableDiffViewer.MODIFIED, left.getMarkupModel().getRowHeaderAttributes(2));
    assertEquals(TableDiffViewer.CHANGED_CELL, right.getMarkupModel().getCellAttributes(1, 1));
    assertEquals(TableDiffViewer.MODIFIED, right.getMarkupModel().getCellAttributes(1, 0));
    assertEquals(TableDiffViewer.INSERTED, right.getMarkupModel().getRowHeaderAttributes(3));
    assertTrue(left.getMarkupModel().getRowHeaderAttributes(0) == null && right.getMarkupModel().getRowHeaderAttributes(2) == null);
    HostApplication.getInstance().invokeAndWait(() -> Disposer.dispose(viewer));
    assertTrue(DiffManager.getInstance().getShownViewers().isEmpty());
  }

  /**
   * A table with a column the other hasn't is compared on the columns they share (the extra one found by its name): a row that
   * differs in a shared cell is modified, and the cell's column is the one of each table (after the extra column on the right).
   */
  @Test
  void tablesWithAnExtraColumnAreComparedOnTheirSharedColumns() {
    TableDiffBuilder.TableData left = new TableDiffBuilder.TableData(List.of(column(0, "id"), column(1, "name")),
                                                                     List.of(List.of(1, "a"), List.of(2, "b")));
    TableDiffBuilder.TableData right = new TableDiffBuilder.TableData(List.of(column(0, "id"), column(1, "extra"), column(2, "name")),
                                                                      List.of(List.of(1, "x", "a"), List.of(2, "y", "c")));
    TableDiffResult result = TableDiffBuilder.process(new TableDiffBuilder.Data(Couple.of(left, right), new TableDiffSettingsHolder.Settings(),
                                                                                new EmptyProgressIndicator()));
    assertEquals(List.of(), result.getSkippedCols().first);
    assertEquals(List.of(1), result.getSkippedCols().second);
    assertEquals(1, result.rowDiff.size());
    assertTrue(result.rowDiff.get(0).getFuzzy());
    TableDiffBuilder.CellDiff cell = result.cellDiff.get(0);
    assertEquals(List.of(1, 1, 1, 2), List.of(cell.row1, cell.col1, cell.row2, cell.col2));
  }

  private static DataConsumer.Column column(int number, String name) {
    return new DataConsumer.Column(number, name, Types.VARCHAR, "text", String.class.getName());
  }
}
