package com.intellij.database;

import com.intellij.codeInsight.documentation.DocumentationManager;
import com.intellij.database.run.ui.DataGridDocumentationCommand;
import com.intellij.database.run.ui.DataGridDocumentationProvider;
import com.intellij.database.run.ui.DbDocumentationHelper;
import com.intellij.psi.PsiElement;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridSessionClient;
import com.intellij.database.run.ui.EditMaximizedView;
import com.intellij.database.run.ui.EditMaximizedViewKt;
import com.intellij.database.editor.CsvTableFileEditor;
import com.intellij.database.editor.CsvTableFileEditorProvider;
import com.intellij.database.run.ui.DbGridEditGuard;
import com.intellij.database.run.ui.GridEditGuard;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.database.editor.FragmentTableFileEditorProvider;
import com.intellij.database.editor.SqlInsertsTableFileEditor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.extractors.tz.TimeZonedTimestamp;
import com.intellij.database.run.ui.ArrayGridCellViewerFactory;
import com.intellij.database.run.ui.CellViewer;
import com.intellij.database.run.ui.CellViewerFactory;
import com.intellij.host.HostUi;
import com.intellij.util.ui.CalendarView;
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactoryProvider;
import com.intellij.database.run.ui.grid.editors.TimeZonedTimestampEditorFactory;
import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.Comparator;
import java.awt.event.KeyEvent;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import java.time.ZoneId;
import static org.junit.jupiter.api.Assertions.assertThrows;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.util.ui.UIUtil;
import javax.swing.JTabbedPane;
import javax.swing.JComponent;
import javax.swing.JTree;
import com.intellij.ui.EditorTextField;
import javax.swing.tree.TreeModel;
import com.intellij.database.actions.ImportAction;
import com.intellij.database.actions.ImportEditorContext;
import com.intellij.database.csv.CsvFormat;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.dbimport.ColumnMappingStrategy;
import com.intellij.database.dbimport.DataImporter;
import com.intellij.database.dbimport.ErrorTaskInfo;
import com.intellij.database.dbimport.ImportInfo;
import com.intellij.database.dbimport.ImportUtilCore;
import com.intellij.database.dbimport.csv.CsvSourceType;
import com.intellij.database.dbimport.editor.data.DetectedColumnsData.ColId;
import com.intellij.database.dbimport.editor.editor.DbMappingColumnsEditor.DetectedColumnDescriptor;
import com.intellij.database.psi.DbNamespace;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.ui.AbstractExpandableItemsHandler;
import com.intellij.ui.TableCell;
import com.intellij.ui.table.JBTable;
import com.intellij.database.view.integrationgTests.DataGridRenderingPerformanceTestHelper;
import com.intellij.database.view.DbTestingService;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridEditorPanel;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.run.ScriptingClientDataConsumer;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.execution.ui.layout.ViewContext;
import com.intellij.ui.content.Content;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DatabaseMutator;
import com.intellij.database.datagrid.DataBusGridDataHookUp;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.run.actions.ChangeTableSamplingSizeAction;
import com.intellij.database.run.actions.ChangeCellTypeAction;
import com.intellij.database.data.types.LogicalType;
import com.intellij.database.run.ui.EditorCellViewer;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.editor.DataGridContainer;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.database.diff.TableDiffBuilder;
import com.intellij.database.diff.TableDiffSettingsHolder;
import com.intellij.database.diff.TableDiffBuilder.TableDiffResult;
import com.intellij.database.diff.TableDiffEditor.DiffTablePanel;
import com.intellij.database.diff.TableDiffViewer;
import com.intellij.database.extractors.DataExtractorFactories;
import com.intellij.database.extractors.ExtractionConfigKt;
import com.intellij.database.extractors.XlsxExtractorFactory;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.run.actions.DumpAction;
import com.intellij.database.run.actions.DumpSource;
import com.intellij.database.view.DatabaseView;
import com.intellij.diff.DiffManager;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.util.Side;
import com.intellij.host.HostApplication;
import com.intellij.host.HostNotifications;
import com.intellij.host.HostProject;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Disposer;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.intellij.database.DatabaseJobsTest.MARIA_URL;
import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.PASSWORD;
import static com.intellij.database.DatabaseJobsTest.PG_URL;
import static com.intellij.database.DatabaseJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The table editor, grid actions, export, import and compare from the program's start, on DatabaseJobsTest's servers. */
class TableDataJobsTest extends ServersTestBase {
  /**
   * The table editor's tabs: a table opened from the explorer (its data file, as Edit Data navigates to it) shows Data,
   * Structure and DDL tabs. The structure tab is a paid feature, disabled in the free tier (licence check kept); behind the check it
   * shows the table's columns, keys and indexes and previews an edit (the changeable copy of the introspected model). The DDL tab
   * (the table's source file beside its data file) shows the table's DDL as the introspected model has it. A family of a schema
   * (its views) opens as a grid of the family's objects (DasGridFileEditor).
   */
  @Test
  void tableOpensWithDataStructureAndDdlTabsAndTheDdlTabShowsItsDdl() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    DbDataSource source = DbPsiFacade.getInstance(project).getDataSources().get(0);
    DasObject items = DasUtil.dasTraverser().withRoots(source.getModel().getModelRoots()).traverse().find(o -> o.getName().equals("items"));
    HostApplication.getInstance().invokeAndWait(() -> DbNavigationUtils.navigateToData(DbImplUtilCore.findElement(source, items), true));
    String shown = run(project, "editor");
    assertTrue(shown.startsWith("editor items\n  tabs: Data*, Structure (disabled), DDL\n"), shown);
    JTabbedPane tabs = UIUtil.findComponentOfType(FileEditorManager.getInstance(project).getSelectedEditor().getComponent(), JTabbedPane.class);
    HostApplication.getInstance().invokeAndWait(() -> tabs.setSelectedIndex(2));
    String ddl = "";
    for (int i = 0; i < 100 && !ddl.contains("create index"); i++) ddl = run(project, "editor 100");
    assertTrue(ddl.startsWith("editor items\n  tabs: Data, Structure (disabled), DDL*\n  text: -- auto-generated definition\\ncreate table public.items" +
                              "\\n(\\n  id int4 not null,\\n  name text not null,\\n  constraint items_pkey primary key (id)\\n);"), ddl);
    assertTrue(ddl.contains("create index items_name on public.items (name);"), ddl);
    // Behind the licence check (the test selects the disabled tab itself): the Structure tab's object editor shows the table's columns,
    // keys and indexes, pulled into a changeable copy of the introspected model, and a changed comment previews its statement.
    String structure = structure(tabs, "items_name:index");
    for (String node : List.of("items:table #3 Columns", ".items.id:column", ".items.name:column", "Keys", ".items.items_pkey:key", "Indexes", ".items.items_name:index")) {
      assertTrue(structure.contains(node), structure);
    }
    assertEquals("comment on table public.items is 'the items';", commentPreview(tabs, "the items"));
    DasObject schema = DasUtil.dasTraverser().withRoots(source.getModel().getModelRoots()).traverse().find(o -> o.getName().equals("public"));
    HostApplication.getInstance().invokeAndWait(() -> DbNavigationUtils.navigateToData(DbImplUtilCore.findElement(source, schema), ObjectKind.VIEW, true));
    assertTrue(run(project, "editor").startsWith("editor public views\n"));
    DataGrid views = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
    HostApplication.getInstance().invokeAndWait(() -> {});
    GridModel<GridRow, GridColumn> model = views.getDataModel();
    assertEquals("1: named view", model.getRowCount() + ": " + model.getValueAt(ModelIndex.forRow(views, 0), ModelIndex.forColumn(views, 0)) + " " +
                                  model.getValueAt(ModelIndex.forRow(views, 0), ModelIndex.forColumn(views, 1)));
  }

  /**
   * The Structure tab of a table (MariaDB's, whose schemas are at the root of its model) shows the table's structure, and its
   * statements are MariaDB's: a changed comment previews MariaDB's ALTER TABLE ... COMMENT.
   */
  @Test
  void structureTabOfAMariaDbTableWritesMariaDbStatements() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree maria");
    DbDataSource source = DbPsiFacade.getInstance(project).getDataSources().get(1);
    DasObject owners = DasUtil.dasTraverser().withRoots(source.getModel().getModelRoots()).traverse().find(o -> o.getName().equals("owners"));
    HostApplication.getInstance().invokeAndWait(() -> DbNavigationUtils.navigateToData(DbImplUtilCore.findElement(source, owners), true));
    JTabbedPane tabs = UIUtil.findComponentOfType(FileEditorManager.getInstance(project).getSelectedEditor().getComponent(), JTabbedPane.class);
    String structure = structure(tabs, ".owners.title:column");
    assertTrue(structure.contains(".owners.id:column") && structure.contains(".owners.PRIMARY:key"), structure);
    assertEquals("alter table " + NAME + ".owners comment 'the owners';", commentPreview(tabs, "the owners"));
  }

  /** Selects the table editor's Structure tab (disabled in the free tier: the test's own call) and waits until its tree shows the node. */
  private static String structure(JTabbedPane tabs, String node) throws InterruptedException {
    HostApplication.getInstance().invokeAndWait(() -> tabs.setSelectedIndex(1));
    String[] structure = {""};
    for (int i = 0; i < 100 && !structure[0].contains(node); i++) {
      Thread.sleep(100);
      HostApplication.getInstance().invokeAndWait(() -> {
        JTree tree = UIUtil.findComponentOfType((JComponent)tabs.getComponentAt(1), JTree.class);
        structure[0] = tree == null ? "" : nodes(tree.getModel(), tree.getModel().getRoot());
      });
    }
    return structure[0];
  }

  /** Types the comment into the Structure tab's form of the table; the statement its SQL preview shows. */
  private static String commentPreview(JTabbedPane tabs, String comment) throws InterruptedException {
    List<EditorTextField> fields = UIUtil.findComponentsOfType((JComponent)tabs.getComponentAt(1), EditorTextField.class);
    Thread.sleep(2000); // the editor's first apply, whose model is synchronized in the background, takes no edit meanwhile
    HostApplication.getInstance().invokeAndWait(() -> fields.get(fields.size() - 1).setText(comment));
    for (int i = 0; i < 100 && fields.get(0).getText().isEmpty(); i++) Thread.sleep(100);
    return fields.get(0).getText();
  }

  /** The nodes of the tree model from the node down, each as its text, one a line. */
  private static String nodes(TreeModel model, Object node) {
    StringBuilder text = new StringBuilder(node + "\n");
    for (int i = 0; i < model.getChildCount(node); i++) text.append(nodes(model, model.getChild(node, i)));
    return text.toString();
  }

  /**
   * A fragment of a file as a table: a run of INSERT rows selected in an SQL file opens in the SQL-inserts table editor
   * (FragmentTableFileEditorProvider, as Edit as Table opens a selected SQL fragment of the open file), lines of a text file read
   * as CSV in the CSV one; each shows its rows.
   */
  @Test
  void fragmentsOfAnSqlAndATextFileOpenAsTables() throws Exception {
    project = Main.start(folder);
    String sql = "-- rows\ninsert into t (a, b) values (1, 'x'), (2, 'y, z');\n";
    VirtualFile inserts = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("rows.sql"), sql));
    run(project, "open " + inserts.getPath());
    HostApplication.getInstance().invokeAndWait(() -> FragmentTableFileEditorProvider.openFragmentEditor(
      project, inserts, TextRange.create(sql.indexOf("insert"), sql.length()), SqlLanguageDialect.EP.forDbms(Dbms.POSTGRES)));
    assertEquals("1,x|2,y, z|", fragmentRows(SqlInsertsTableFileEditor.class));
    String csv = "id,name\n1,a\n2,b\nend\n";
    VirtualFile text = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("rows.txt"), csv));
    run(project, "open " + text.getPath());
    HostApplication.getInstance().invokeAndWait(() -> FragmentTableFileEditorProvider.openFragmentEditor(
      project, text, TextRange.create(0, csv.indexOf("end")), CsvFormat.CSV));
    assertEquals("1,a|2,b|", fragmentRows(CsvTableFileEditor.class));
  }

  /**
   * The grid's rendering timing helper (test-only code of the first commit, nothing in the program calls it): a CSV file of
   * the project opens as a table; once its rows are loaded the helper paints the rows of the column its first cut-off cell is in and
   * moves the mouse onto that cell for the expansion hint, and reports each path's times.
   */
  @Test
  void renderingTimingHelperOpensACsvTableAndReportsTheTimesOfItsPaths() throws Exception {
    project = Main.start(folder);
    LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("wide.csv"), "text,id\n" + "x".repeat(300) + ",1\nb,2\n"));
    DataGridRenderingPerformanceTestHelper.INSTANCE.openAndWaitDataLoaded(project, "wide.csv");
    List<String> metrics = DataGridRenderingPerformanceTestHelper.INSTANCE.measureActiveDataGridRenderingPerformance(project);
    assertEquals(List.of("grid.rendering.base.path.active.attempt.min.ms", "grid.rendering.base.path.active.attempt.median.ms",
                         "grid.rendering.base.path.active.attempt.mean.ms", "grid.rendering.base.path.active.attempt.range.ms",
                         "grid.rendering.expansion.hint.path.active.attempt.min.ms", "grid.rendering.expansion.hint.path.active.attempt.median.ms",
                         "grid.rendering.expansion.hint.path.active.attempt.mean.ms", "grid.rendering.expansion.hint.path.active.attempt.range.ms"),
                 metrics.stream().map(m -> m.substring(0, m.indexOf('='))).toList());
    // the mouse rests on the first row's cut-off cell (after the row numbers): the table's expansion handler has it
    var handler = (AbstractExpandableItemsHandler<?, ?>)((JBTable)((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor())
      .getDataGrid().getResultView()).getExpandableItemsHandler();
    for (int i = 0; i < 100 && handler.getExpandedItems().isEmpty(); i++) Thread.sleep(10);
    assertEquals(List.of(new TableCell(0, 1)), List.copyOf(handler.getExpandedItems()));
  }

  /** The helper's mouse rests on the first cut-off cell also when that cell is below the first row. */
  @Test
  void renderingTimingHelperHintsTheCutOffCellBelowTheFirstRow() throws Exception {
    project = Main.start(folder);
    LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("wide.csv"), "text,id\nb,1\n" + "x".repeat(300) + ",2\n"));
    DataGridRenderingPerformanceTestHelper.INSTANCE.openAndWaitDataLoaded(project, "wide.csv");
    DataGridRenderingPerformanceTestHelper.INSTANCE.measureActiveDataGridRenderingPerformance(project);
    var handler = (AbstractExpandableItemsHandler<?, ?>)((JBTable)((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor())
      .getDataGrid().getResultView()).getExpandableItemsHandler();
    for (int i = 0; i < 100 && handler.getExpandedItems().isEmpty(); i++) Thread.sleep(10);
    assertEquals(List.of(new TableCell(1, 1)), List.copyOf(handler.getExpandedItems()));
  }

  /**
   * The tests' service (DbTestingService, test-only code of the first commit): a project's CSV file that opens as a table is
   * opened, its rows reloaded and waited for; a file the project lacks is told.
   */
  @Test
  void testingServiceOpensAProjectsTableFileAndWaitsForItsReloadedRows() throws Exception {
    project = Main.start(folder);
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("t.csv"), "id,name\n1,a\n2,b\n"));
    HostApplication.getInstance().invokeAndWait(() -> CsvTableFileEditorProvider.openEditor(project, file, CsvFormat.CSV));
    DbTestingService service = project.getService(DbTestingService.class);
    service.openAndWaitDataLoaded("t.csv");
    assertEquals("1,a|2,b|", fragmentRows(CsvTableFileEditor.class));
    assertThrows(AssertionError.class, () -> service.openAndWaitDataLoaded("missing.csv"));
  }

  /**
   * Edit as Table: a CSV file open in the editor opens as a table in the format chosen in the action's dialog, a part of a
   * text file selected in its editor as a table beside it; an edit of a cell writes the value into the file's text (into the
   * part only), and the grid's edit guard refuses an edit of a read-only document. A selected INSERT opens as its rows (no
   * dialog), an edit written into its tuples.
   */
  @Test
  void editAsTableOpensATextAsATableWhoseEditsChangeTheText() throws Exception {
    project = Main.start(folder);
    VirtualFile csv = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("people.csv"), "id,name\n1,\"ann, \"\"a\"\"\nb\"\n2,bob\n3,\n"));
    run(project, "open " + csv.getPath());
    run(project, "dialog Format=CSV; ok");
    assertEquals("performed FileEditor.EditAsTable\n", run(project, "action FileEditor.EditAsTable"));
    HostApplication.getInstance().invokeAndWait(() -> {});
    // a quoted value keeps its separator, quotes and line break; the lines not edited stay as they were
    assertTrue(run(project, "grid edit 2 name bob jr").startsWith("columns id, name\nrow 1: 1, ann, \"a\"\nb\nrow 2: 2, bob jr\n"));
    assertEquals("id,name\n1,\"ann, \"\"a\"\"\nb\"\n2,bob jr\n3,\n", FileDocumentManager.getInstance().getDocument(csv).getText());
    String notes = "notes\nid\tname\n1\tann\nend\n";
    VirtualFile text = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("notes.txt"), notes));
    run(project, "open " + text.getPath());
    run(project, "selection " + notes.indexOf("id") + " " + notes.indexOf("end"));
    run(project, "dialog Format=TSV; ok");
    run(project, "action FileEditor.EditAsTable");
    HostApplication.getInstance().invokeAndWait(() -> {});
    run(project, "grid edit 1 name amy");
    Document document = FileDocumentManager.getInstance().getDocument(text);
    assertEquals("notes\nid\tname\n1\tamy\nend\n", document.getText());
    document.setReadOnly(true);
    run(project, "grid edit 1 name zoe");
    assertEquals("notes\nid\tname\n1\tamy\nend\n", document.getText());
    DataGrid grid = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
    assertEquals(DbGridEditGuard.READ_ONLY_FILE, GridEditGuard.findRejecting(grid));
    String sql = "-- rows\ninsert into t (a, b) values (1, 'x'), (2, 'y');\n";
    VirtualFile inserts = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(folder.resolve("rows.sql"), sql));
    run(project, "open " + inserts.getPath());
    run(project, "selection " + sql.indexOf("insert") + " " + sql.length());
    run(project, "action FileEditor.EditAsTable");
    HostApplication.getInstance().invokeAndWait(() -> {});
    run(project, "grid edit 2 C2 it's, q");
    assertEquals("-- rows\ninsert into t (a, b) values (1, 'x'), (2, 'it''s, q');\n", FileDocumentManager.getInstance().getDocument(inserts).getText());
  }

  private String fragmentRows(Class<? extends FileEditor> editorClass) {
    DataGrid grid = ((DataGridContainer)assertInstanceOf(editorClass, FileEditorManager.getInstance(project).getSelectedEditor())).getDataGrid();
    HostApplication.getInstance().invokeAndWait(() -> {});
    GridModel<GridRow, GridColumn> model = grid.getDataModel();
    StringBuilder rows = new StringBuilder();
    for (int r = 0; r < model.getRowCount(); r++) {
      List<String> values = new ArrayList<>();
      for (int c = 0; c < model.getColumnCount(); c++) values.add(String.valueOf(model.getValueAt(ModelIndex.forRow(grid, r), ModelIndex.forColumn(grid, c))));
      rows.append(String.join(",", values)).append("|");
    }
    return rows.toString();
  }

  /**
   * Compare Content on two tables selected in the explorer (its actionPerformed: the entry is hidden without a licence) shows
   * their diff: a row only the left has is deleted, one that differs in a cell modified (the cell marked), one only the right
   * has inserted. Compare With... of a console's result grid compares it with another result of the console.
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

    TableDiffViewer viewer = shownDiff();
    List<String> ranges = new ArrayList<>();
    for (TableDiffBuilder.RowDiffRange range : viewer.getDiffResult().rowDiff) {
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

    // Compare With... of a console's result grid offers the grid itself (starred) and the console's other results
    run(project, "dbconsole pg");
    DatabaseJobsTest.execute(project, "SELECT * FROM before_rows ORDER BY id");
    Content first = results().get(0);
    first.setPinned(true);
    DatabaseJobsTest.execute(project, "SELECT * FROM after_rows ORDER BY id");
    Main.CONTEXT.put(DatabaseDataKeys.DATA_GRID_KEY.getName(), ScriptingClientDataConsumer.getDataGrid(first));
    Main.CONTEXT.put(PlatformDataKeys.CONTENT_MANAGER.getName(), first.getManager());
    ActionGroup compareWith = (ActionGroup)ActionManager.getInstance().getAction("Console.TableResult.CompareWith");
    AnActionEvent event = AnActionEvent.createFromAnAction(compareWith, null, "EditorPopup", Main.dataContext(project));
    AnAction[] grids = compareWith.getChildren(event);
    // the entries' texts escape the mnemonic mark _
    assertEquals(List.of("*SELECT * FROM before__rows ORDER BY id", "SELECT * FROM after__rows ORDER BY id"),
                 List.of(grids[0].getTemplatePresentation().getText(), grids[1].getTemplatePresentation().getText()));
    HostApplication.getInstance().invokeAndWait(() -> grids[1].actionPerformed(event));
    assertEquals("3 differences", shownDiff().getStatusText());
    DatabaseJobsTest.dropTables("before_rows", "after_rows");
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

  /**
   * Grid actions on a console's result (Execute is behind the licence check; the test runs it): Rename Tab renames the result's tab
   * and pins it; Edit As... gives the selected column's values the language chosen in its popup; Generate Random UUID is offered on
   * a uuid column only; Open Local File on a cell holding a
   * path is refused while the settings don't allow local files (a notification offers to), then opens the file, and tells of a file
   * that isn't there.
   */
  @Test
  void gridActionsWorkOnAConsoleResult() throws Exception {
    Path shown = Files.writeString(folder.resolve("shown.txt"), "x");
    try (Connection c = DriverManager.getConnection(PG_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE paths (id int PRIMARY KEY, path text, tag uuid)");
      s.execute("INSERT INTO paths VALUES (1, '" + shown + "'), (2, '" + folder.resolve("missing.txt") + "')");
    }
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "dbconsole pg");
    DatabaseJobsTest.execute(project, "SELECT * FROM paths ORDER BY id");
    Content content = resultInContext(project);
    DataGrid grid = ScriptingClientDataConsumer.getDataGrid(content);
    run(project, "dialog Name=paths by id; ok");
    assertEquals("performed Console.TableResult.RenameTab\n", run(project, "action Console.TableResult.RenameTab"));
    assertTrue(content.getDisplayName().equals("paths by id") && content.isPinned(), content.getDisplayName());

    select(grid, 0, 1);
    run(project, "action Console.TableResult.ChangeCellEditorLanguage");
    run(project, "popup PostgreSQL");
    assertEquals("PostgreSQL", grid.getContentLanguage(ModelIndex.forColumn(grid, 1)).getDisplayName());
    assertEquals("disabled Console.TableResult.InsertRandomUUID\n", run(project, "action Console.TableResult.InsertRandomUUID"));
    select(grid, 0, 2);
    assertEquals("performed Console.TableResult.InsertRandomUUID\n", run(project, "action Console.TableResult.InsertRandomUUID"));
    select(grid, 0, 1);

    assertEquals("performed Console.TableResult.NavigateLocalFileUrl\n", run(project, "action Console.TableResult.NavigateLocalFileUrl"));
    assertTrue(run(project, "notifications").contains("Opening file URLs from the data grid is off"));
    DatabaseSettings.getSettings().setIsOpeningOfLocalFileUrlsAllowed(true);
    PrintStream stdout = System.out;
    ByteArrayOutputStream revealed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(revealed, true));
    try {
      run(project, "action Console.TableResult.NavigateLocalFileUrl");
    }
    finally {
      System.setOut(stdout);
    }
    assertEquals("reveal: " + shown + "\n", revealed.toString());
    select(grid, 1, 1);
    run(project, "action Console.TableResult.NavigateLocalFileUrl");
    assertTrue(run(project, "notifications").contains("The file " + folder.resolve("missing.txt") + " does not exist"));
    DatabaseSettings.getSettings().setIsOpeningOfLocalFileUrlsAllowed(false);
    DatabaseJobsTest.dropTables("paths");
  }

  @Test
  void saveLobAsWritesACellsValueReadAgainFromTheServer() throws Exception {
    String text = "long text ".repeat(10);
    try (Connection c = DriverManager.getConnection(PG_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE lobs (id int PRIMARY KEY, body text, bin bytea)");
      s.execute("INSERT INTO lobs VALUES (1, '" + text + "', '\\x00ff10'), (2, 'short', NULL)");
    }
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "dbconsole pg");
    DatabaseJobsTest.execute(project, "SELECT * FROM lobs ORDER BY id");
    Content content = resultInContext(project);
    DataGrid grid = ScriptingClientDataConsumer.getDataGrid(content);
    select(grid, 1, 1);
    assertEquals("disabled Console.TableResult.SaveLobAsAction\n", run(project, "action Console.TableResult.SaveLobAsAction"));
    assertEquals("disabled Console.TableResult.LoadFullCellAction\n", run(project, "action Console.TableResult.LoadFullCellAction"));

    Path body = folder.resolve("body.txt"), bin = folder.resolve("bin.dat");
    select(grid, 0, 1);
    run(project, "dialog File=" + body + "; ok");
    run(project, "action Console.TableResult.SaveLobAsAction");
    select(grid, 0, 2);
    run(project, "dialog File=" + bin + "; ok");
    run(project, "action Console.TableResult.SaveLobAsAction");
    for (int i = 0; i < 100 && !(Files.exists(bin) && Files.size(bin) == 3); i++) Thread.sleep(100);
    assertEquals(text, Files.readString(body));
    assertArrayEquals(new byte[]{0, -1, 16}, Files.readAllBytes(bin));
    assertTrue(run(project, "notifications").contains("3 bytes saved from"));

    try (Connection c = DriverManager.getConnection(PG_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
      s.execute("DELETE FROM lobs WHERE id = 1");
    }
    Path gone = folder.resolve("gone.txt");
    select(grid, 0, 1);
    run(project, "dialog File=" + gone + "; ok");
    run(project, "action Console.TableResult.SaveLobAsAction");
    String notes = "";
    for (int i = 0; i < 100 && !notes.contains("Cannot load save LOB"); i++, Thread.sleep(100)) notes = run(project, "notifications");
    assertTrue(notes.contains("the row is not found once but 0 times"), notes);
    assertFalse(Files.exists(gone));
    DatabaseJobsTest.dropTables("lobs");
  }

  /** The console's result tab, its grid and tab put in the typed commands' context. */
  static Content resultInContext(HostProject project) {
    Content content = JdbcConsole.getActiveConsoles(project).get(0).getContents().stream()
      .filter(c -> ScriptingClientDataConsumer.getDataGrid(c) != null).findFirst().orElseThrow();
    Main.CONTEXT.put(DatabaseDataKeys.DATA_GRID_KEY.getName(), ScriptingClientDataConsumer.getDataGrid(content));
    Main.CONTEXT.put(ViewContext.CONTENT_KEY.getName(), new Content[]{content});
    return content;
  }

  static void select(DataGrid grid, int row, int column) {
    HostApplication.getInstance().invokeAndWait(
      () -> grid.getSelectionModel().setSelection(ModelIndexSet.forRows(grid, row), ModelIndexSet.forColumns(grid, column)));
  }

  /** The diff window shown last, once it has compared its grids. */
  private static TableDiffViewer shownDiff() throws InterruptedException {
    List<FrameDiffTool.DiffViewer> viewers = DiffManager.getInstance().getShownViewers();
    TableDiffViewer viewer = (TableDiffViewer)viewers.get(viewers.size() - 1);
    for (int i = 0; i < 200 && viewer.getDiffResult() == null; i++) {
      Thread.sleep(100);
      HostApplication.getInstance().invokeAndWait(() -> {});
    }
    assertNotNull(viewer.getDiffResult(), viewer.getStatusText());
    return viewer;
  }

  /** The selected console's result tabs that show a grid. */
  private List<Content> results() {
    return JdbcConsole.getActiveConsoles(project).get(0).getContents().stream().filter(c -> ScriptingClientDataConsumer.getDataGrid(c) != null).toList();
  }

  private static DataConsumer.Column column(int number, String name) {
    return new DataConsumer.Column(number, name, Types.VARCHAR, "text", String.class.getName());
  }

  /** Performs the action on the program's context (its actionPerformed: the test begins behind the licence check). */
  private void perform(String id) {
    perform(project, id);
  }

  /** Performs the action on the program's context, the explorer's selection (its actionPerformed: behind the licence check). */
  static void perform(HostProject project, String id) {
    AnAction action = ActionManager.getInstance().getAction(id);
    HostApplication.getInstance().invokeAndWait(() -> action.actionPerformed(
      AnActionEvent.createFromAnAction(action, null, "DatabaseViewPopup", Main.dataContext(project))));
  }

  /**
   * Export Data on a table of the explorer (hidden in the free tier; the test performs it): the dialog's format and file, the table's
   * rows read on a session of its data source and written in each format; NULL, empty text, quotes, numbers, times and truth values as
   * each format and database system has them. Copy to Clipboard puts the text there; two tables go to a folder, a file each.
   */
  @Test
  void tablesOfTheExplorerAreExportedInEachFormatToFilesAndTheClipboard() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    sql(PG_URL, "CREATE TABLE exported (id int PRIMARY KEY, name text, price numeric(8,2), seen timestamp, ok boolean)",
        "INSERT INTO exported VALUES (1, 'ann''s, \"x\"', 1.50, '2024-01-02 10:00:00', true), (2, NULL, NULL, NULL, NULL), (3, '', 0, '2024-03-04 05:06:07', false)");
    sql(MARIA_URL, "CREATE TABLE exported (id int PRIMARY KEY, name varchar(20), price decimal(8,2), seen datetime, ok tinyint(1))",
        "INSERT INTO exported VALUES (1, 'a\\\\b ''c''', 2.25, '2020-05-06 07:08:09', 1), (2, NULL, NULL, NULL, NULL)");
    try {
      run(project, "tree pg");
      run(project, "tree maria");
      String pg = "pg/" + NAME + "/public/tables/exported";
      assertEquals("""
                     id,name,price,seen,ok
                     1,"ann's, ""x""\",1.50,2024-01-02 10:00:00,true
                     2,,,,
                     3,"",0.00,2024-03-04 05:06:07,false
                     """, export(pg, "Extractor=CSV"));
      assertEquals("id\tname\tprice\tseen\tok\n1\t\"ann's, \"\"x\"\"\"\t1.50\t2024-01-02 10:00:00\ttrue\n2\t\t\t\t\n3\t\"\"\t0.00\t2024-03-04 05:06:07\tfalse\n",
                   export(pg, "Extractor=TSV"));
      String json = export(pg, "Extractor=JSON");
      assertTrue(json.startsWith("[\n  {\n    \"id\": 1,\n    \"name\": \"ann's, \\\"x\\\"\",\n    \"price\": 1.50,\n    \"seen\": \"2024-01-02 10:00:00\",\n    \"ok\": true\n  },") &&
                 json.contains("\"name\": null,") && json.contains("\"name\": \"\",") && json.endsWith("  }\n]\n"), json);
      assertEquals("""
                     INSERT INTO public.exported (id, name, price, seen, ok) VALUES (1, 'ann''s, "x"', 1.50, '2024-01-02 10:00:00', TRUE);
                     INSERT INTO public.exported (id, name, price, seen, ok) VALUES (2, NULL, NULL, NULL, NULL);
                     INSERT INTO public.exported (id, name, price, seen, ok) VALUES (3, '', 0.00, '2024-03-04 05:06:07', FALSE);
                     """, export(pg, "Extractor=SQL Inserts"));
      String updates = export(pg, "Extractor=SQL Updates");
      assertTrue(updates.startsWith("UPDATE public.exported SET name = 'ann''s, \"x\"', price = 1.50, seen = '2024-01-02 10:00:00', ok = TRUE WHERE id = 1;\n" +
                                    "UPDATE public.exported SET name = NULL, price = NULL, seen = NULL, ok = NULL WHERE id = 2;\n"), updates);
      assertTrue(export(pg, "Extractor=SQL WHERE clause").startsWith("WHERE (id = 1 AND name = 'ann''s, \"x\"' AND price = 1.50 AND "));

      // Excel: a workbook of a sheet (numbers and truth values as such, NULL empty).
      try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(export(pg, "Extractor=Excel (xlsx)").getBytes(StandardCharsets.ISO_8859_1)))) {
        Sheet sheet = book.getSheetAt(0);
        assertEquals("name ann's, \"x\" 1.5 true 4", sheet.getRow(0).getCell(1) + " " + sheet.getRow(1).getCell(1) + " " +
                     sheet.getRow(1).getCell(2).getNumericCellValue() + " " + sheet.getRow(1).getCell(4).getBooleanCellValue() + " " +
                     sheet.getPhysicalNumberOfRows());
      }
      // An extractor script of the config folder's extensions (Groovy), named by its file.
      Path scripts = Files.createDirectories(config.resolve("extensions/com.intellij.database/data/extractors"));
      Files.writeString(scripts.resolve("Lines.txt.groovy"),
                        "ROWS.each { row -> OUT.appendText(COLUMNS.collect { c -> def v = FORMATTER.format(row, c); v == null ? 'NULL' : v }.join('|') + '\\n') }\n");
      assertEquals("1|ann's, \"x\"|1.50|2024-01-02 10:00:00|true\n2|NULL|NULL|NULL|NULL\n3||0.00|2024-03-04 05:06:07|false\n",
                   export(pg, "Extractor=Lines"));

      // MariaDB: a backslash is escaped in its string literals; Transpose writes a record a column.
      String maria = "maria/" + NAME + "/tables/exported";
      assertEquals("INSERT INTO " + NAME + ".exported (id, name, price, seen, ok) VALUES (1, 'a\\\\b ''c''', 2.25, '2020-05-06 07:08:09', TRUE);\n" +
                   "INSERT INTO " + NAME + ".exported (id, name, price, seen, ok) VALUES (2, NULL, NULL, NULL, NULL);\n", export(maria, "Extractor=SQL Inserts"));
      assertEquals("id,1,2\nname,a\\b 'c',\nprice,2.25,\nseen,2020-05-06 07:08:09,\nok,true,\n", export(maria, "Extractor=CSV; Transpose=true"));

      // Copy to Clipboard (DumpAction.ToClipboard, as the dialog's button does) of the selected table.
      run(project, "select Database " + pg);
      AnAction action = ActionManager.getInstance().getAction("Console.TableResult.ShowDumpDialogAction");
      DumpSource<?> source = DumpAction.getDumpSource(AnActionEvent.createFromAnAction(action, null, "DatabaseViewPopup", Main.dataContext(project)));
      assertEquals("Exported 3 rows of exported to the clipboard",
                   waitForExport(() -> new DumpAction.ToClipboard(DataExtractorFactories.JSON, ExtractionConfigKt.builder().build())
                     .actionPerformed(project, source)));
      assertTrue(CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor).toString().startsWith("[\n  {\n    \"id\": 1,"));

      // The tables folder: a file a table in the folder chosen.
      Path dir = Files.createDirectories(folder.resolve("all"));
      run(project, "select Database pg/" + NAME + "/public/tables");
      run(project, "dialog Extractor=CSV; File=" + dir + "; ok");
      String done = waitForExport(() -> perform("Console.TableResult.ShowDumpDialogAction"));
      assertTrue(done.startsWith("Exported ") && done.contains(" rows of tables to "), done);
      assertEquals("id,name\n", Files.readString(dir.resolve("items.csv")));
      assertTrue(Files.readString(dir.resolve("exported.csv")).startsWith("id,name,price,seen,ok\n1,"));

      // A failing read (the table dropped on the server) or a workbook to the clipboard: the export tells why.
      String excel = waitForExport(() -> new DumpAction.ToClipboard(new XlsxExtractorFactory(), ExtractionConfigKt.builder().build()).actionPerformed(project, source));
      assertEquals("Export of exported failed: an Excel workbook goes to a file only", excel);
      sql(PG_URL, "DROP TABLE exported");
      run(project, "select Database " + pg);
      run(project, "dialog Extractor=CSV; File=" + folder.resolve("gone.csv") + "; ok");
      String failed = waitForExport(() -> perform("Console.TableResult.ShowDumpDialogAction"));
      assertTrue(failed.startsWith("Export of exported failed: ERROR: relation \"public.exported\" does not exist"), failed);
    }
    finally {
      DatabaseJobsTest.dropTables("exported");
    }
  }

  /**
   * A console's result grid (its query run behind the licence check, as Execute does): Copy Table to Clipboard puts its rows there
   * in the grid's format (the whole result is loaded, so the grid's rows are taken); Export Data in the console's editor (Export to
   * File, JSON) runs the console's statement again as its own request and writes its result to the file.
   */
  @Test
  void aConsolesResultGridIsCopiedToTheClipboardAndItsQueryExportedToAFile() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "dbconsole pg");
    DatabaseJobsTest.execute(project, "SELECT 1 AS id, 'a,b' AS name UNION ALL SELECT 2, NULL");
    DataGrid grid = JdbcConsole.getActiveConsoles(project).get(0).getContents().stream().map(ScriptingClientDataConsumer::getDataGrid)
      .filter(Objects::nonNull).findFirst().orElseThrow();
    DataExtractorFactories.setExtractorFactory(grid, DataExtractorFactories.CSV);
    Main.CONTEXT.put(DatabaseDataKeys.DATA_GRID_KEY.getName(), grid);
    try {
      assertTrue(waitForExport(() -> perform("Console.TableResult.ExportTableToClipboard")).startsWith("Exported 2 rows of "));
    }
    finally {
      Main.CONTEXT.remove(DatabaseDataKeys.DATA_GRID_KEY.getName());
    }
    assertEquals("id,name\n1,\"a,b\"\n2,\n", CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor));

    Path out = folder.resolve("query.json");
    run(project, "dialog Extractor=JSON; File=" + out + "; ok");
    String done = waitForExport(() -> DatabaseJobsTest.perform(project, ActionManager.getInstance().getAction("Console.TableResult.ShowDumpDialogAction")));
    assertTrue(done.endsWith(" to " + out), done);
    assertEquals("[\n  {\n    \"id\": 1,\n    \"name\": \"a,b\"\n  },\n  {\n    \"id\": 2,\n    \"name\": null\n  }\n]\n", Files.readString(out));
  }

  /** Exports the explorer's table through the export dialog (its answers and the file given) and reads the file written. */
  private String export(String table, String answers) throws Exception {
    run(project, "select Database " + table);
    Path file = folder.resolve("out.txt");
    run(project, "dialog " + answers + "; File=" + file + "; ok");
    String done = waitForExport(() -> perform("Console.TableResult.ShowDumpDialogAction"));
    assertTrue(done.endsWith(" to " + file), done);
    return Files.readString(file, StandardCharsets.ISO_8859_1);
  }

  /** What the export that the action starts (in the background) tells when it is done. */
  private static String waitForExport(Runnable action) throws InterruptedException {
    int shown = HostNotifications.shown().size();
    action.run();
    for (int i = 0; i < 300 && HostNotifications.shown().size() == shown; i++) Thread.sleep(100);
    return HostNotifications.shown().get(shown).getContent();
  }

  /**
   * The table data editor: the explorer's Edit Data opens a table (the data tab of its editor). Its rows load behind the
   * licence check (from the start the grid isn't ready; the test loads pages with the editor's hook-up), a page at a time, filtered
   * by the WHERE text; a cell edited, a row added and one deleted are pending (shown as the statements they become) until Submit
   * runs them on the server by the table's key; Revert drops an edit before submit. On PostgreSQL and MariaDB.
   */
  @Test
  void tableDataIsPagedFilteredEditedAndSubmittedOnTheServer() throws Exception {
    for (String url : List.of(PG_URL, MARIA_URL)) {
      sql(url, "CREATE TABLE stock (id int PRIMARY KEY, name varchar(20) NOT NULL, qty int)",
          "INSERT INTO stock VALUES (1, 'a', 10), (2, 'b', 20), (3, 'c', 30), (4, 'd', NULL), (5, 'e', 50)");
    }
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      for (String ds : List.of("pg", "maria")) {
        String table = (ds.equals("pg") ? "public" : NAME) + ".stock";
        run(project, "tree " + ds);
        String opened = run(project, "table " + ds + " " + table);
        assertTrue(opened.startsWith("opened ") && opened.contains("stock (CompositeTableEditor"), opened);
        assertEquals("grid not ready (the data editor is a paid feature: no licence)\n", run(project, "grid filter qty > 10"));
        DataGrid grid = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
        grid.getDataHookup().getPageModel().setPageSize(2);
        assertEquals("columns id, name, qty\nrow 1: 1, a, 10\nrow 2: 2, b, 20\npage 1-2 of 3+, page size 2\n",
                     inGrid(grid, () -> grid.getLoader().loadFirstPage(new GridRequestSource(null))));
        assertEquals("columns id, name, qty\nrow 1: 3, c, 30\nrow 2: 4, d, null\npage 3-4 of 5+, page size 2\n",
                     inGrid(grid, () -> grid.getLoader().loadNextPage(new GridRequestSource(null))));
        assertEquals("columns id, name, qty\nrow 1: 3, c, 30\nrow 2: 5, e, 50\nwhere qty > 20\npage 1-2 of 3+, page size 2\n",
                     panel(grid.getFilterComponent().getFilterPanel(), grid, "qty > 20"));
        // the last page of rows the page model doesn't count yet (3+): the server counts them
        assertEquals("columns id, name, qty\nrow 1: 3, c, 30\nrow 2: 5, e, 50\nwhere qty > 20\npage 1-2 of 3+, page size 2\n",
                     inGrid(grid, () -> grid.getLoader().loadLastPage(new GridRequestSource(null))));
        assertEquals("columns id, name, qty\nrow 1: 5, e, 50\nrow 2: 3, c, 30\nwhere qty > 20\norder by id DESC\npage 1-2 of 3+, page size 2\n",
                     panel(grid.getFilterComponent().getSortingPanel(), grid, "id DESC"));
        panel(grid.getFilterComponent().getSortingPanel(), grid, "");
        String unfiltered = "columns id, name, qty\nrow 1: 1, a, 10\nrow 2: 2, b, 20\npage 1-2 of 3+, page size 2\n";
        assertEquals(unfiltered, panel(grid.getFilterComponent().getFilterPanel(), grid, ""));
        assertEquals(unfiltered, inGrid(grid, () -> {
          grid.setCells(ModelIndexSet.forRows(grid, 0), ModelIndexSet.forColumns(grid, 1), "z");
          grid.getDataSupport().revertAll();
        }));
        DatabaseMutator mutator = (DatabaseMutator)grid.getDataHookup().getMutator();
        String name = ds.equals("pg") ? "public.stock" : NAME + ".stock";
        assertEquals("columns id, name, qty\nrow 1: 1, 7, 7\nrow 2 (deleted): 2, b, 20\nrow 3 (new): 6, 6, null\npage 1-2 of 3+, page size 2\n" +
                     "pending: DELETE FROM " + name + " WHERE id = 2;\npending: UPDATE " + name + " SET name = '7', qty = '7' WHERE id = 1;\n" +
                     "pending: INSERT INTO " + name + " (id, name) VALUES ('6', '6');\n", inGrid(grid, () -> {
          grid.setCells(ModelIndexSet.forRows(grid, 0), ModelIndexSet.forColumns(grid, 1, 2), "7");
          mutator.deleteRows(new GridRequestSource(null), ModelIndexSet.forRows(grid, 1));
          mutator.insertRows(new GridRequestSource(null), 1);
          grid.setCells(ModelIndexSet.forRows(grid, 2), ModelIndexSet.forColumns(grid, 0, 1), "6");
        }));
        AnAction submit = ActionManager.getInstance().getAction("Console.TableResult.Submit");
        inGrid(grid, () -> submit.actionPerformed(
          AnActionEvent.createFromAnAction(submit, null, "EditorToolbar", id -> GridUtil.DATA_GRID_KEY.is(id) ? grid : null)));
        assertFalse(mutator.hasPendingChanges());
        // A statement the server refuses (a key taken): its error goes to the request's listeners, the changes stay pending and the
        // edit submitted with it isn't done.
        List<String> errors = new ArrayList<>();
        grid.getDataHookup().addRequestListener(new GridDataHookUp.RequestListener<>() {
          @Override
          public void error(GridRequestSource source, ErrorInfo info) {
            errors.add(info.getMessage());
          }
        }, grid);
        inGrid(grid, () -> {
          grid.setCells(ModelIndexSet.forRows(grid, 0), ModelIndexSet.forColumns(grid, 2), "8");
          mutator.insertRows(new GridRequestSource(null), 1);
          grid.setCells(ModelIndexSet.forRows(grid, 2), ModelIndexSet.forColumns(grid, 0, 1), "3");
          submit.actionPerformed(AnActionEvent.createFromAnAction(submit, null, "EditorToolbar", id -> GridUtil.DATA_GRID_KEY.is(id) ? grid : null));
        });
        assertTrue(mutator.hasPendingChanges() && errors.size() == 1 && errors.get(0).toLowerCase().contains("duplicate"), errors.toString());
        assertEquals("1 7 7, 3 c 30, 4 d null, 5 e 50, 6 6 null", query(ds.equals("pg") ? PG_URL : MARIA_URL, "SELECT * FROM stock ORDER BY 1"));
      }
    }
    finally {
      DatabaseJobsTest.dropTables("stock");
    }
  }

  /** A table's data editor switches its session to the table's schema (names are qualified by schema in both systems). */
  @Test
  void tableDataEditorSwitchesItsSessionToTheTablesSchema() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    for (String table : List.of("pg public.items", "maria " + NAME + ".owners")) {
      run(project, "tree " + table.substring(0, table.indexOf(' ')));
      run(project, "table " + table);
      DataGrid grid = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
      SearchPath path = ((DataGridSessionClient)grid.getDataHookup()).getSearchPath();
      assertEquals(table.substring(table.indexOf(' ') + 1, table.lastIndexOf('.')), path == null ? null : path.getElements().get(0).getName());
    }
  }

  /**
   * Grid actions on a table's data editor (its rows loaded and the actions performed behind the licence check: from the start the
   * grid isn't ready, so Set NULL is disabled): Set NULL, Set DEFAULT and Generate Random UUID edit the selected cells, their edits stay pending,
   * Preview DML shows them as the statements its OK submits; a sampling size makes the table's query read a sample (TABLESAMPLE).
   */
  @Test
  void gridActionsEditATablesRowsAndPreviewTheStatementsBeforeSubmit() throws Exception {
    sql(PG_URL, "CREATE TABLE tags (id int PRIMARY KEY, name text NOT NULL, note text, tag uuid, qty int DEFAULT 7)",
        "INSERT INTO tags VALUES (1, 'a', 'x', NULL, 1)");
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      run(project, "tree pg");
      run(project, "table pg public.tags");
      DataGrid grid = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
      inGrid(grid, () -> grid.getLoader().loadFirstPage(new GridRequestSource(null)));
      Main.CONTEXT.put(DatabaseDataKeys.DATA_GRID_KEY.getName(), grid);
      select(grid, 0, 2);
      assertEquals("disabled Console.TableResult.SetNull\n", run(project, "action Console.TableResult.SetNull"));
      performOnGrid("Console.TableResult.SetNull");
      select(grid, 0, 3);
      performOnGrid("Console.TableResult.InsertRandomUUID");
      select(grid, 0, 4);
      performOnGrid("Console.TableResult.SetDefault");
      String uuid = String.valueOf(grid.getDataModel().getValueAt(ModelIndex.forRow(grid, 0), ModelIndex.forColumn(grid, 3)));
      run(project, "dialog ok");
      run(project, "action Console.TableResult.PreviewDml");
      String preview = run(project, "dialog");
      assertTrue(preview.contains("UPDATE public.tags SET note = NULL, tag = '" + uuid + "', qty = DEFAULT WHERE id = 1;"), preview);
      inGrid(grid, () -> {});
      assertEquals("1 a null " + uuid + " 7", query(PG_URL, "SELECT * FROM tags ORDER BY 1"));

      AnAction sample = new ChangeTableSamplingSizeAction("50");
      inGrid(grid, () -> sample.actionPerformed(AnActionEvent.createFromAnAction(sample, null, "EditorToolbar", Main.dataContext(project))));
      String query = ((DataBusGridDataHookUp)grid.getDataHookup()).getQueryText();
      assertTrue(query.contains("FROM public.tags TABLESAMPLE BERNOULLI (50.0)"), query);
    }
    finally {
      DatabaseSettings.getSettings().setTableSamplingSize(null);
      DatabaseJobsTest.dropTables("tags");
    }
  }

  /**
   * Edit as SQL Expression (the grid's popup) on a table's data editor, behind the licence check (from the start the grid isn't ready,
   * so it is disabled): the cell's editor opens on the value's text in expression mode, and what is typed there is an SQL expression
   * that the UPDATE has in place of a value, so the server computes it. Change Cell Type to a number converts the selected cells'
   * values that are numbers ('007' is 7 then) and leaves the others. On PostgreSQL and MariaDB.
   */
  @Test
  void cellsEditedAsSqlExpressionsOrChangedInTypeAreWrittenSo() throws Exception {
    for (String url : List.of(PG_URL, MARIA_URL)) {
      sql(url, "CREATE TABLE exprs (id int PRIMARY KEY, n int, note varchar(20), code varchar(10))", "INSERT INTO exprs VALUES (1, 1, 'x', '007'), (2, 2, 'y', 'abc')");
    }
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      for (String ds : List.of("pg", "maria")) {
        run(project, "tree " + ds);
        run(project, "table " + ds + " " + (ds.equals("pg") ? "public" : NAME) + ".exprs");
        DataGrid grid = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
        Main.CONTEXT.put(DatabaseDataKeys.DATA_GRID_KEY.getName(), grid);
        inGrid(grid, () -> grid.getLoader().loadFirstPage(new GridRequestSource(null)));
        select(grid, 0, 1);
        assertEquals("disabled Console.TableResult.EditCellAsSqlExpression\n", run(project, "action Console.TableResult.EditCellAsSqlExpression"));
        javax.swing.JTable table = (javax.swing.JTable)grid.getResultView();
        for (int column : new int[]{1, 2}) {
          select(grid, 0, column);
          performOnGrid("Console.TableResult.EditCellAsSqlExpression");
          javax.swing.JTextField editor = (javax.swing.JTextField)table.getEditorComponent();
          assertEquals(column == 1 ? "1" : "x", editor.getText());
          inGrid(grid, () -> {
            editor.setText(column == 1 ? "n + 41" : "concat(note, '!')");
            grid.stopEditing();
          });
        }
        HostApplication.getInstance().invokeAndWait(() -> grid.getSelectionModel().setSelection(ModelIndexSet.forRows(grid, 0, 1), ModelIndexSet.forColumns(grid, 3)));
        AnAction toNumber = new ChangeCellTypeAction(grid, grid.getRegistry().getDomains().stream()
          .filter(d -> d.getLogicType() == LogicalType.NUMBER).findFirst().orElseThrow());
        inGrid(grid, () -> toNumber.actionPerformed(AnActionEvent.createFromAnAction(toNumber, null, "EditorPopup", Main.dataContext(project))));
        // the value viewer of a cell (its SQL expression mode toggled on): the text typed there is the cell's expression
        select(grid, 1, 1);
        GridCellRequest<GridRow, GridColumn> cell = new GridCellRequest<>(grid, ModelIndex.forRow(grid, 1), ModelIndex.forColumn(grid, 1));
        CellViewerFactory viewers = Collections.max(CellViewerFactory.EP_NAME.getExtensionList(), Comparator.comparing(f -> f.getSuitability(cell)));
        EditorCellViewer viewer = (EditorCellViewer)viewers.createViewer(grid);
        HostApplication.getInstance().invokeAndWait(viewer::update);
        assertEquals("2", viewer.getEditor().getDocument().getText());
        Main.CONTEXT.put(CommonDataKeys.EDITOR.getName(), viewer.getEditor());
        performOnGrid("Console.TableResult.ToggleSqlExpressionMode");
        Main.CONTEXT.remove(CommonDataKeys.EDITOR.getName());
        inGrid(grid, () -> viewer.getEditor().getDocument().setText("n * 10"));
        String pending = ((DatabaseMutator)grid.getDataHookup().getMutator()).getPendingChanges();
        assertTrue(pending.contains(" SET n = n + 41, note = concat(note, '!'), code = 7 WHERE id = 1;") && pending.contains(" SET n = n * 10 WHERE id = 2;"), pending);
        AnAction submit = ActionManager.getInstance().getAction("Console.TableResult.Submit");
        inGrid(grid, () -> submit.actionPerformed(AnActionEvent.createFromAnAction(submit, null, "EditorToolbar", Main.dataContext(project))));
        assertEquals("1 42 x! 7, 2 20 y abc", query(ds.equals("pg") ? PG_URL : MARIA_URL, "SELECT * FROM exprs ORDER BY 1"));
      }
    }
    finally {
      DatabaseJobsTest.dropTables("exprs");
    }
  }

  /**
   * The grid's cell editors (a table's grid, its rows loaded behind the licence check): PostgreSQL's timestamptz and timetz cells are read
   * with their offset and shown in it (a timestamp in the session's zone), the cell editor factory most suitable to a cell edits it
   * (TimeZonedTimestampEditorFactory, its calendar keeping the value's offset, TimeZonedTimeEditorFactory, a range's by
   * RangeFormatResolver): a text in another offset is submitted as its instant, a range's bounds are parsed in their type's format; a
   * text not in the format sets nothing. An array cell is shown by the most suitable viewer factory's viewer
   * (ArrayGridCellViewerFactory: its elements in a table), where an element is edited.
   */
  @Test
  void zonedTimeAndRangeCellsAreEditedInTheirFormatAndSubmittedAsTheirInstant() throws Exception {
    sql(PG_URL, "CREATE TABLE zoned (id int PRIMARY KEY, ts timestamptz, tt timetz, r int4range, arr int[])",
        "INSERT INTO zoned VALUES (1, '2024-03-01 10:00+03', '10:00+03', '[1,5)', '{1,2,3}'), (2, 'infinity', NULL, NULL, NULL)");
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      run(project, "tree pg");
      run(project, "table pg public.zoned");
      DataGrid grid = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
      String shown = inGrid(grid, () -> grid.getLoader().loadFirstPage(new GridRequestSource(null)));
      String ts = TimeZonedTimestamp.FORMAT.format(OffsetDateTime.parse("2024-03-01T07:00Z").atZoneSameInstant(ZoneId.systemDefault()));
      // an infinite timestamp (no instant in another zone) is read as it is, beside the others
      assertTrue(shown.contains("row 1: 1, " + ts + ", 10:00+03:00, [1,5), ") && shown.contains("row 2: 2, "), shown);
      GridCellRequest<GridRow, GridColumn> cell = new GridCellRequest<>(grid, ModelIndex.forRow(grid, 0), ModelIndex.forColumn(grid, 1));
      assertInstanceOf(TimeZonedTimestampEditorFactory.class, GridCellEditorFactoryProvider.provideEditorFactory(cell));
      // the grid's table edits the cell with its factory's editor (a text field and a calendar button); its calendar opens on the
      // value's date and time, and a day picked there keeps the value's offset
      JTable table = (JTable)grid.getResultView();
      HostApplication.getInstance().invokeAndWait(() -> table.editCellAt(0, 2));
      JTextField editor = UIUtil.findComponentOfType((JComponent)table.getEditorComponent(), JTextField.class);
      assertEquals(ts, editor.getText());
      HostApplication.getInstance().invokeAndWait(() -> {
        editor.setText("2024-03-09 10:00+05");
        UIUtil.findComponentOfType((JComponent)table.getEditorComponent(), JButton.class).doClick();
        CalendarView calendar = UIUtil.findComponentOfType(HostUi.lastPopup().getContent(), CalendarView.class);
        ((JComboBox<?>)calendar.getDaysCombo()).setSelectedItem(2);
        calendar.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)).actionPerformed(null);
      });
      assertEquals("2024-03-02 10:00:00+05:00", editor.getText());
      GridCellRequest<GridRow, GridColumn> time = new GridCellRequest<>(grid, ModelIndex.forRow(grid, 0), ModelIndex.forColumn(grid, 2));
      GridCellRequest<GridRow, GridColumn> range = new GridCellRequest<>(grid, ModelIndex.forRow(grid, 0), ModelIndex.forColumn(grid, 3));
      for (String wrong : List.of("2024-13-45 10:00", "[a,3)")) {
        assertThrows(IllegalArgumentException.class, () -> GridCellEditorFactoryProvider.parse(wrong.startsWith("[") ? range : cell, wrong));
      }
      inGrid(grid, () -> {
        table.getCellEditor().stopCellEditing();
        grid.setCells(ModelIndexSet.forRows(grid, 0), ModelIndexSet.forColumns(grid, 2), GridCellEditorFactoryProvider.parse(time, "11:00+05"));
        grid.setCells(ModelIndexSet.forRows(grid, 0), ModelIndexSet.forColumns(grid, 3), GridCellEditorFactoryProvider.parse(range, "[ 2, 9)"));
      });
      // a cell opened in the table's editor and closed unchanged changes nothing
      inGrid(grid, () -> {
        table.editCellAt(1, 5);
        table.getCellEditor().stopCellEditing();
      });
      select(grid, 0, 4);
      GridCellRequest<GridRow, GridColumn> array = new GridCellRequest<>(grid, ModelIndex.forRow(grid, 0), ModelIndex.forColumn(grid, 4));
      CellViewerFactory viewers = Collections.max(CellViewerFactory.EP_NAME.getExtensionList(), Comparator.comparing(f -> f.getSuitability(array)));
      assertInstanceOf(ArrayGridCellViewerFactory.class, viewers);
      CellViewer viewer = viewers.createViewer(grid);
      JTable elements = UIUtil.findComponentOfType(viewer.getComponent(), JTable.class);
      HostApplication.getInstance().invokeAndWait(() -> {
        viewer.update();
        elements.setValueAt("x", 1, 1);
        elements.setValueAt("9", 1, 1);
      });
      assertEquals("3 9", elements.getRowCount() + " " + elements.getValueAt(1, 1));
      assertEquals("UPDATE public.zoned SET ts = '2024-03-02 10:00:00+05:00', tt = '11:00+05:00', r = '[2,9)', arr = '{1,9,3}' WHERE id = 1;",
                   ((DatabaseMutator)grid.getDataHookup().getMutator()).getPendingChanges());
      // an array typed in the table's editor is sent as its text
      inGrid(grid, () -> table.setValueAt("{4,5}", 1, 5));
      AnAction submit = ActionManager.getInstance().getAction("Console.TableResult.Submit");
      inGrid(grid, () -> submit.actionPerformed(
        AnActionEvent.createFromAnAction(submit, null, "EditorToolbar", id -> GridUtil.DATA_GRID_KEY.is(id) ? grid : null)));
      assertEquals("2024-03-02 05:00:00 11:00:00+05 [2,9) {1,9,3}", query(PG_URL, "SELECT ts AT TIME ZONE 'UTC', tt, r, arr FROM zoned WHERE id = 1"));
      assertEquals("{4,5}", query(PG_URL, "SELECT arr FROM zoned WHERE id = 2"));
    }
    finally {
      DatabaseJobsTest.dropTables("zoned");
    }
  }

  /** Performs the action on the program's context (its actionPerformed: behind the licence check) and waits for the grid. */
  private void performOnGrid(String id) throws InterruptedException {
    AnAction action = ActionManager.getInstance().getAction(id);
    inGrid(DatabaseDataKeys.DATA_GRID_KEY.getData(Main.dataContext(project)),
           () -> action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "EditorPopup", Main.dataContext(project))));
  }

  /** Applies the text of the grid's WHERE or ORDER BY panel (its page reloads). */
  static String panel(GridEditorPanel panel, DataGrid grid, String text) throws InterruptedException {
    return inGrid(grid, () -> {
      panel.setText(text);
      panel.apply();
    });
  }

  /** Does the work on the event thread, waits until the grid has no request running and what they queued has run; the grid as text. */
  private static String inGrid(DataGrid grid, Runnable work) throws InterruptedException {
    HostApplication.getInstance().invokeAndWait(work);
    for (int i = 0; i < 300 && grid.getDataHookup().getBusyCount() > 0; i++) Thread.sleep(100);
    HostApplication.getInstance().invokeAndWait(() -> {});
    HostApplication.getInstance().invokeAndWait(() -> {});
    return DatabaseTypedCommands.gridText(grid);
  }

  /**
   * The import the import dialog's OK runs (DbImportRunner: a DataImporter of each source and its mapping onto a table): a CSV file
   * (quoted values, an empty one, booleans) into a table of PostgreSQL, and that table copied to MariaDB as Copy Table takes it (its source
   * from ImportAction.CopyTable.getSources); the explorer hides Import Data and Copy Table in the free tier (licence check kept).
   * Rows that fail go to the errors file with their line, the others are imported: a value that isn't of its column's type, and
   * a duplicate key that fails its batch (which is then written row by row).
   */
  @Test
  void csvFileIsImportedIntoATableWhichIsCopiedToTheOtherServer() throws Exception {
    for (String url : List.of(PG_URL, MARIA_URL)) sql(url, "CREATE TABLE imported (id int PRIMARY KEY, name varchar(20), born date, ok boolean)");
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "tree maria");
    Path csv = folder.resolve("imported.csv");
    Files.writeString(csv, "id,name,born,ok\n1,ann,2001-02-03,true\n2,\"b, ob\",,\n");
    String menu = run(project, "select Database pg/" + NAME + "/public/tables/imported");
    assertFalse(menu.contains("DatabaseView.ImportData") || menu.contains("DatabaseView.CopyTable"), menu);
    CsvSourceType file = new CsvSourceType(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(csv.toFile()), ImportAction.CHAR_COUNT);
    assertTrue(importInto(file, new ImportInfo.Builder().producerName("imported.csv").csvFormat(CsvFormat.CSV), null));
    assertEquals("1 ann 2001-02-03 t, 2 b, ob null null", query(PG_URL, "SELECT * FROM imported ORDER BY id"));
    Files.writeString(csv, "id,name,born,ok\n3,cy,2002-01-01,f\n1,dup,,\n4,dee,soon,\n");
    Path errors = folder.resolve("errors.txt");
    assertTrue(importInto(file, new ImportInfo.Builder().producerName("imported.csv").csvFormat(CsvFormat.CSV), errors));
    assertTrue(HostNotifications.shown().get(HostNotifications.shown().size() - 1).getContent().startsWith("Imported 1 rows of imported.csv into "));
    String failed = Files.readString(errors);
    assertTrue(failed.startsWith("-- line 3: ERROR: duplicate key") && failed.contains("\n-- line 4: Column born: cannot convert 'soon' to date\n"), failed);

    List<Pair<ImportAction.SourceType, ImportInfo.Builder>> sources = ImportAction.CopyTable.getSources(
      ImportAction.CopyTable.getProducers(DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(Main.dataContext(project))));
    run(project, "select Database maria/" + NAME + "/tables/imported");
    assertTrue(importInto(sources.get(0).first, sources.get(0).second, null));
    assertEquals("1 ann 2001-02-03 1, 2 b, ob null null, 3 cy 2002-01-01 0", query(MARIA_URL, "SELECT * FROM imported ORDER BY id"));
    DatabaseJobsTest.dropTables("imported");
  }

  /**
   * Import Data on a schema (hidden in the free tier, the test performs it): the dialog's file chooser takes a CSV file, the
   * dialog maps it to a new table named as the file (its Table field shows the name), with the columns and types detected from the
   * file (a reserved word, group, quoted); OK creates the table and imports the rows (a quoted value with the separator, an empty value
   * as NULL), on PostgreSQL and on MariaDB.
   */
  @Test
  void csvFileIsImportedThroughTheDialogIntoANewTable() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    Path csv = folder.resolve("people.csv");
    Files.writeString(csv, "id,name,born,amount,code,group,at\n1,\"ann, a\",2001-02-03,2.50,12345678901234567890,x,2024-03-10 07:15\n2,bob,,-0.75,7,y,\n");
    for (String schema : List.of("pg/" + NAME + "/public", "maria/" + NAME)) {
      run(project, "tree " + schema.substring(0, schema.indexOf('/')));
      run(project, "select Database " + schema);
      run(project, "dialog File=" + csv);
      run(project, "dialog ok");
      String done = waitForExport(() -> perform("DatabaseView.ImportData"));
      assertTrue(done.startsWith("Imported 2 rows of people.csv into "), done);
      String dialog = run(project, "dialog");
      assertTrue(dialog.contains("  label: Table\n  text: people\n"), dialog);
    }
    // the dialog's usage activity and each import's under it; the import's choices remembered for the next (ImportSettings)
    String statistics = run(project, "statistics");
    assertTrue(java.util.regex.Pattern.compile("dialog.finished \\{[^}]*invocation=IMPORT_ACTION_ON_DATABASE_OBJECT").matcher(statistics).find() &&
               java.util.regex.Pattern.compile("import.finished \\{[^}]*result=OK").matcher(statistics).find(), statistics);
    assertEquals("false", com.intellij.ide.util.PropertiesComponent.getInstance().getValue("insert_as_null"));
    String columns = "SELECT column_name, data_type FROM information_schema.columns WHERE table_name = 'people' AND table_schema = '%s' " +
                     "ORDER BY ordinal_position";
    assertEquals("id integer, name text, born date, amount numeric, code numeric, group text, at timestamp without time zone", query(PG_URL, columns.formatted("public")));
    assertEquals("id int, name text, born date, amount decimal, code decimal, group text, at datetime", query(MARIA_URL, columns.formatted(NAME)));
    for (String url : List.of(PG_URL, MARIA_URL)) {
      assertEquals("1 ann, a 2001-02-03 2.50 12345678901234567890 x 2024-03-10 07:15:00, 2 bob null -0.75 7 y null", query(url, "SELECT * FROM people ORDER BY id"));
    }
    DatabaseJobsTest.dropTables("people");
  }

  /**
   * Copy Table To... on a PostgreSQL table (hidden in the free tier, the test performs it): the import dialog's target schema is
   * picked in its chooser, a MariaDB schema; OK creates the new table there with the source's columns, their types converted to
   * MariaDB's (a name with a blank quoted), and copies the rows, NULLs included.
   */
  @Test
  void copyTableIntoANewMariaDbTableThroughTheImportDialog() throws Exception {
    sql(PG_URL, "CREATE TABLE copied (id integer PRIMARY KEY, name text, born date, ok boolean, price numeric(8,2), \"due at\" timestamptz, amount numeric, doc jsonb)",
        "INSERT INTO copied VALUES (1, 'ann', '2001-02-03', true, 12.5, '2024-01-02 03:04:05', 2.5, '{\"a\": 1}'), (2, NULL, NULL, false, NULL, NULL, NULL, NULL)");
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "tree maria");
    run(project, "select Database pg/" + NAME + "/public/tables/copied");
    run(project, "dialog Schema=maria/" + NAME + "; ok");
    String done = waitForExport(() -> perform("DatabaseView.CopyTable"));
    assertTrue(done.startsWith("Imported 2 rows of copied into " + NAME + ".copied, 0 failed."), done);
    assertEquals("id int(11), name text, born date, ok tinyint(1), price decimal(8,2), due at datetime, amount decimal(65,30), doc longtext", query(MARIA_URL,
      "SELECT column_name, column_type FROM information_schema.columns WHERE table_name = 'copied' AND table_schema = '" + NAME + "' ORDER BY ordinal_position"));
    assertEquals("1 ann 2001-02-03 1 12.50 2024-01-02 03:04:05 2.500000000000000000000000000000 {\"a\": 1}, 2 null null 0 null null null null", query(MARIA_URL, "SELECT * FROM copied ORDER BY id"));
    DatabaseJobsTest.dropTables("copied");
  }

  /** The table selected in the explorer. */
  private DbTable selected() {
    return (DbTable)DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(Main.dataContext(project)).first();
  }

  /**
   * Runs the import into the selected table as the dialog's runner makes it: the source's columns (id, name, born, ok, as the runner
   * numbers the detected or source table's columns) mapped by name onto the table's; the rows that fail go to the errors file.
   */
  private boolean importInto(ImportAction.SourceType source, ImportInfo.Builder builder, Path errors) throws Exception {
    List<ColumnDescriptor> producers = new ArrayList<>();
    for (String name : List.of("id", "name", "born", "ok")) producers.add(new DetectedColumnDescriptor(new ColId(name), producers.size(), name, "TEXT"));
    builder.producers(producers);
    DbTable table = selected();
    List<ColumnDescriptor> consumers = new ArrayList<>(DasUtil.getColumns(table).map(ImportUtilCore::createDescriptor).toList());
    ImportInfo info = builder.consumer(table).consumers(consumers).mapping(ColumnMappingStrategy.map(consumers, producers))
      .context(new ImportEditorContext(table.getDataSource(), (DbNamespace)table.getParent(), table))
      .errorTaskInfo(new ErrorTaskInfo(() -> errors == null ? null : Files.newBufferedWriter(errors), errors == null ? null : errors.toString()))
      .build(source);
    DataImporter importer = new DataImporter(project, source, info);
    return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> importer.importData(continuation));
  }

  /** The query's rows on the server, each its values joined by blanks, joined by commas. */
  static String query(String url, String select) throws Exception {
    List<String> rows = new ArrayList<>();
    try (Connection c = DriverManager.getConnection(url, NAME, PASSWORD); Statement s = c.createStatement(); ResultSet r = s.executeQuery(select)) {
      while (r.next()) {
        List<String> values = new ArrayList<>();
        for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) values.add(String.valueOf(r.getString(i)));
        rows.add(String.join(" ", values));
      }
    }
    return String.join(", ", rows);
  }

  /**
   * Filter By on a table's data editor (its rows loaded behind the licence check): one cell's popup offers the predicates
   * of its column (IS NULL; =, <>, >, <, LIKE '%value%' of its value, whose own _ matches only itself), several cells' one their
   * values; the predicate chosen goes into the grid's WHERE and the filtered rows come from the server, PostgreSQL and MariaDB.
   */
  @Test
  void filterByPutsThePredicateOfTheSelectedCellsIntoTheGridsFilter() throws Exception {
    for (String url : List.of(PG_URL, MARIA_URL)) {
      sql(url, "CREATE TABLE codes (id int PRIMARY KEY, code varchar(10), qty int)", "INSERT INTO codes VALUES (1, 'a_b', 10), (2, 'axb', 20), (3, NULL, 30), " +
               (url.equals(MARIA_URL) ? "(4, 'x\\\\z', 40)" : "(4, 'x\\z', 40)"));
    }
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      for (String ds : List.of("pg", "maria")) {
        run(project, "tree " + ds);
        run(project, "table " + ds + " " + (ds.equals("pg") ? "public" : NAME) + ".codes");
        DataGrid grid = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
        inGrid(grid, () -> grid.getLoader().loadFirstPage(new GridRequestSource(null)));
        Main.CONTEXT.put(DatabaseDataKeys.DATA_GRID_KEY.getName(), grid);
        select(grid, 0, 1);
        assertEquals("code IS NULL\ncode IS NOT NULL\n-----\ncode =\ncode <>\ncode >\ncode <\ncode LIKE '%%'\ncode NOT LIKE '%%'\n",
                     run(project, "menu Console.TableResult.Filter.Custom"));
        ActionGroup filterBy = (ActionGroup)ActionManager.getInstance().getAction("Console.TableResult.Filter.Custom");
        AnActionEvent event = AnActionEvent.createFromAnAction(filterBy, null, "EditorPopup", Main.dataContext(project));
        ActionGroup like = (ActionGroup)List.of(filterBy.getChildren(event)).stream()
          .filter(a -> "code LIKE '%%'".equals(a.getTemplateText())).findFirst().orElseThrow();
        AnAction ofCell = like.getChildren(event)[0];
        String backslash = ds.equals("maria") ? "\\\\" : "\\";
        assertEquals("code LIKE '%a" + backslash + "__b%'", ofCell.getTemplateText());
        assertEquals("columns id, code, qty\nrow 1: 1, a_b, 10\nwhere code LIKE '%a" + backslash + "_b%'\npage 1-1 of 1, page size 500\n",
                     inGrid(grid, () -> ofCell.actionPerformed(event)));
        panel(grid.getFilterComponent().getFilterPanel(), grid, "");
        HostApplication.getInstance().invokeAndWait(
          () -> grid.getSelectionModel().setSelection(ModelIndexSet.forRows(grid, 0, 2), ModelIndexSet.forColumns(grid, 2)));
        run(project, "menu Console.TableResult.Filter.Custom -> 2 Selected Cells");
        for (int i = 0; i < 100 && grid.getFilterText().isEmpty(); i++) Thread.sleep(100);
        assertEquals("columns id, code, qty\nrow 1: 1, a_b, 10\nrow 2: 3, null, 30\nwhere qty IN ('10', '30')\npage 1-2 of 2, page size 500\n", inGrid(grid, () -> {}));
        // a value with a backslash is a literal of the server's own (MariaDB's backslash escapes): the filter finds its row
        panel(grid.getFilterComponent().getFilterPanel(), grid, "");
        select(grid, 3, 1);
        AnActionEvent ofBackslash = AnActionEvent.createFromAnAction(filterBy, null, "EditorPopup", Main.dataContext(project));
        AnAction equalsCell = ((ActionGroup)List.of(filterBy.getChildren(ofBackslash)).stream()
          .filter(a -> "code =".equals(a.getTemplateText())).findFirst().orElseThrow()).getChildren(ofBackslash)[0];
        String filtered = inGrid(grid, () -> equalsCell.actionPerformed(ofBackslash));
        assertTrue(filtered.contains("row 1: 4, x\\z, 40\nwhere code = 'x" + backslash + "z'"), filtered);
      }
    }
    finally {
      DatabaseJobsTest.dropTables("codes");
    }
  }

  /**
   * View Query on a table's data editor (its rows loaded behind the licence check): the grid's documentation popup
   * (DataGridDocumentationProvider, the registered documentation provider) shows the grid's query and its rows so far; its Count
   * link counts the query's rows on the server. A selected cell's documentation is its value.
   */
  @Test
  void viewQueryShowsTheGridsQueryAndItsCountLinkCountsTheRowsOnTheServer() throws Exception {
    sql(PG_URL, "CREATE TABLE viewed (id int PRIMARY KEY)", "INSERT INTO viewed VALUES (1), (2), (3)");
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      run(project, "tree pg");
      run(project, "table pg public.viewed");
      DataGrid grid = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
      grid.getDataHookup().getPageModel().setPageSize(2);
      inGrid(grid, () -> grid.getLoader().loadFirstPage(new GridRequestSource(null)));
      Main.CONTEXT.put(DatabaseDataKeys.DATA_GRID_KEY.getName(), grid);
      performOnGrid("Console.TableResult.ViewQuery");
      String popup = run(project, "popup");
      assertTrue(popup.startsWith("documentation:\nRows: 3+ Count") && popup.contains("FROM public.viewed"), popup);
      PsiElement element = DocumentationManager.getInstance(project).getActiveComponent().getElement();
      String counted = new DataGridDocumentationProvider().fetchExternalDocumentation(
        DbDocumentationHelper.dbSubstituteUrl(DataGridDocumentationCommand.COUNT.code()), element);
      assertTrue(counted.contains("<b>Rows:</b> 3&nbsp;<a href=\"db-substitute:count\">Refresh</a>"), counted);
      select(grid, 1, 0);
      HostApplication.getInstance().invokeAndWait(
        () -> DocumentationManager.getInstance(project).showJavaDocInfo(DataGridUtil.getPsiElementForSelection(grid), null));
      String cell = run(project, "popup");
      assertTrue(cell.startsWith("documentation:\nTransposed") && cell.trim().endsWith("2"), cell);
    }
    finally {
      DatabaseJobsTest.dropTables("viewed");
    }
  }

  /**
   * Maximize editing cell on a table's data editor (its rows loaded behind the licence check): the value view beside the grid
   * shows the lead cell in the most suitable registered cell viewer (an editor on its text) and follows the selection.
   */
  @Test
  void maximizeEditingCellShowsTheLeadCellsValueBesideTheGrid() throws Exception {
    sql(PG_URL, "CREATE TABLE maximized (id int PRIMARY KEY, note text)", "INSERT INTO maximized VALUES (1, 'first'), (2, 'second')");
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      run(project, "tree pg");
      run(project, "table pg public.maximized");
      DataGrid grid = ((DataGridContainer)FileEditorManager.getInstance(project).getSelectedEditor()).getDataGrid();
      inGrid(grid, () -> grid.getLoader().loadFirstPage(new GridRequestSource(null)));
      Main.CONTEXT.put(DatabaseDataKeys.DATA_GRID_KEY.getName(), grid);
      select(grid, 0, 1);
      performOnGrid("Console.TableResult.MaximizeEditingCell");
      EditMaximizedView view = EditMaximizedViewKt.findEditMaximized(Main.dataContext(project));
      EditorCellViewer viewer = (EditorCellViewer)view.getCurrentTabInfoProvider().getViewer();
      assertEquals("first", viewer.getEditor().getDocument().getText());
      select(grid, 1, 1);
      assertEquals("second", viewer.getEditor().getDocument().getText());
      // along the row: the view follows the column
      select(grid, 1, 0);
      assertEquals("2", viewer.getEditor().getDocument().getText());
    }
    finally {
      DatabaseJobsTest.dropTables("maximized");
    }
  }
}
