package com.intellij.database;

import com.intellij.database.actions.ddl.DbModifyObjectDialog;
import com.intellij.database.dataSource.DdlMapping;
import com.intellij.database.dataSource.DdlMappingsManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.srcStorage.DbConflictChange;
import com.intellij.database.dataSource.srcStorage.DbSrcChangesTracker;
import com.intellij.database.dataSource.srcStorage.DbSrcChangesTrackerBase;
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem;
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystemCore;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.serialization.YaDocument;
import com.intellij.database.model.serialization.YaElement;
import com.intellij.database.model.serialization.YaModel;
import com.intellij.database.model.serialization.YaSerializer;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.schemaEditor.ui.DbStructureEditor;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.schemaEditor.GrantData;
import com.intellij.database.schemaEditor.StateKey;
import com.intellij.database.schemaEditor.ui.GrantsColumnInfo;
import javax.swing.JTable;
import java.lang.reflect.Proxy;
import com.intellij.database.schemaEditor.ui.DbStructureEditorActions;
import com.intellij.database.schemaEditor.ui.DbVisualEditor;
import com.intellij.database.util.DasUtil;
import com.intellij.host.HostApplication;
import com.intellij.host.HostDialogs;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.sql.database.SqlDataSourceManager;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.psi.PsiElement;
import com.intellij.ide.DataManager;
import com.intellij.ide.extensionResources.ExtensionsRootType;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.ui.UIUtil;
import javax.swing.JButton;
import javax.swing.JComponent;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.impl.FileStatusProvider;
import com.intellij.openapi.vcs.impl.VcsBaseContentProvider;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.ide.CopyPasteManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.StringWriter;
import java.util.stream.Stream;
import com.intellij.database.actions.DdlActions;
import com.intellij.database.psi.DbRenameHandler;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.model.diff.DbDiffElement;
import com.intellij.database.model.diff.SchemaDiffAction;
import com.intellij.database.model.migration.DbMigrationOptions;
import com.intellij.database.model.migration.DbMigrationRequest;
import com.intellij.database.model.migration.DbMigrationTreeModel;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.DatabaseView;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.util.Couple;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.nio.file.Files;

import static com.intellij.database.DatabaseJobsTest.MARIA_URL;
import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.PG_URL;
import static com.intellij.database.DatabaseJobsTest.run;
import static com.intellij.database.DatabaseJobsTest.PASSWORD;
import static com.intellij.database.TableDataJobsTest.perform;
import static com.intellij.database.TableDataJobsTest.query;
import java.sql.ResultSet;
import javax.swing.JTree;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.EditorTextField;
import com.intellij.util.ui.UIUtil;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.intellij.database.model.jdbc.JdbcModel;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The schema editor, SQL generation, schema diff and migration, DDL data sources and YAML on DatabaseJobsTest's servers. */
class SchemaJobsTest extends ServersTestBase {
  /**
   * The schema editor (paid: New and Modify are hidden in the free tier; the test performs them behind the check): New > table
   * on a schema opens the create dialog, whose structure tree takes columns, a primary key and an index (each made as its New entry
   * makes it, the key and the index on the selected column) and whose pages their names and types; its SQL preview is the DDL that OK
   * runs on the server, and the data source's refresh then has the table, its columns, key and index. Modify on the table renames it
   * and a column (changing its type, not null and default), adds a column, and a column to its index and to its key (which are dropped
   * and made again): in the table's Structure tab, whose Apply edits runs it
   * (registry key database.editor.composite on, as it ships; PostgreSQL; the tab then edits the refreshed table, nothing left to
   * apply), or in the modify dialog (the key off; MariaDB). New on the table adds a column, New on a column an index
   * on it. PostgreSQL and MariaDB.
   */
  @Test
  void tableIsCreatedAndModifiedThroughTheSchemaEditor() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    createAndModify("pg/" + NAME + "/public", true,
                    "create table things\n(\n  id int not null,\n  title varchar(20),\n  constraint things_pk primary key (id)\n);\n\n" +
                    "create index things_index on things (title);",
                    "table things, column id, column title, key things_pk, index things_pk, index things_index",
                    // the names made from the table's (key, index) follow it; what is done on the table comes after its rename, under its new name
                    "alter table things rename to stuff;\n\nalter table public.stuff add column price numeric(8,2);\n\n" +
                    "drop index things_index;\n\nalter table stuff drop constraint things_pk;\n\n" +
                    "alter table stuff rename column title to name;\n\nalter table stuff alter column name type varchar(40);\n\n" +
                    "alter table stuff alter column name set not null;\n\nalter table stuff alter column name set default 'x';\n\n" +
                    "create index stuff_index on public.stuff (name, price);\n\nalter table public.stuff add constraint stuff_pk primary key (id, name);",
                    "table stuff, column id, column name, column price, key stuff_pk, index stuff_pk, index stuff_index",
                    "alter table public.stuff add column weight int;\ncreate index stuff_index_2 on public.stuff (weight);");
    createAndModify("maria/" + NAME, false,
                    "create table things\n(\n  id int not null,\n  title varchar(20),\n  primary key (id)\n);\n\n" +
                    "create index things_index on things (title);",
                    "table things, column id, column title, key PRIMARY, index PRIMARY, index things_index",
                    "rename table things to stuff;\n\nalter table " + NAME + ".stuff add column price numeric(8,2);\n\n" +
                    "drop index things_index on stuff;\n\nalter table stuff drop primary key;\n\nalter table stuff rename column title to name;\n\n" +
                    "alter table " + NAME + ".stuff modify column name varchar(40) default 'x' not null comment '';\n\n" +
                    "create index stuff_index on " + NAME + ".stuff (name, price);\n\nalter table " + NAME + ".stuff add primary key (id, name);",
                    "table stuff, column id, column name, column price, key PRIMARY, index PRIMARY, index stuff_index",
                    "alter table " + NAME + ".stuff add column weight int;\ncreate index stuff_index_2 on " + NAME + ".stuff (weight);");
    String columns = "SELECT column_name, data_type, is_nullable, column_default FROM information_schema.columns WHERE table_name = 'stuff' AND table_schema = '%s' " +
                     "ORDER BY ordinal_position";
    assertEquals("id integer NO null, name character varying NO 'x'::character varying, price numeric YES null, weight integer YES null",
                 TableDataJobsTest.query(PG_URL, columns.formatted("public")));
    assertEquals("id int NO null, name varchar NO 'x', price decimal YES NULL, weight int YES NULL", TableDataJobsTest.query(MARIA_URL, columns.formatted(NAME)));
    // the key's and the index's columns as Modify changed them (each dropped and made again)
    assertEquals("CREATE INDEX stuff_index ON public.stuff USING btree (name, price), CREATE INDEX stuff_index_2 ON public.stuff USING btree (weight), " +
                 "CREATE UNIQUE INDEX stuff_pk ON public.stuff USING btree (id, name)",
                 TableDataJobsTest.query(PG_URL, "SELECT indexdef FROM pg_indexes WHERE tablename = 'stuff' ORDER BY 1"));
    assertEquals("PRIMARY id, PRIMARY name, stuff_index name, stuff_index price, stuff_index_2 weight", TableDataJobsTest.query(MARIA_URL,
      "SELECT index_name, column_name FROM information_schema.statistics WHERE table_schema = '" + NAME + "' AND table_name = 'stuff' ORDER BY 1, seq_in_index"));
    DatabaseJobsTest.dropTables("things", "stuff");
  }

  /**
   * Creates the table things in the schema (the explorer's path), modifies it (in its Structure tab or the modify dialog), then adds a
   * column to it and an index on that column, checking each one's statements and the refreshed model.
   */
  private void createAndModify(String schema, boolean structureTab, String create, String created, String modify, String modified,
                               String added) throws Exception {
    String dataSource = schema.substring(0, schema.indexOf('/'));
    run(project, "tree " + dataSource);
    run(project, "select Database " + schema);
    String statement = edit("DatabaseView.Ddl.AddObject", "table", List.of(
      fill("Name=things"), create("things:table", "column"), fill("Name=id; Type=int; Not null=true"), create("things:table", "column"),
      fill("Name=title; Type=varchar(20)"), create(".things.id:column", "primary key"), create(".things.title:column", "index")));
    assertEquals(create, statement.trim());
    DbDataSource source = DbPsiFacade.getInstance(project).getDataSources().stream().filter(s -> s.getName().equals(dataSource)).findFirst().orElseThrow();
    assertEquals(created, introspected(source, "things", created));
    run(project, "select Database " + schema + "/tables/things");
    List<Consumer<DbStructureEditor<?>>> steps = List.of(
      fill("Name=stuff"), create("stuff:table", "column"), fill("Name=price; Type=numeric(8,2)"), create(".title:column", null), fill("Name=name; Type=varchar(40); Not null=true; Default Expression='x'"),
      create("_index:index", null), addKeyColumn("price"), create(":key", null), addKeyColumn("name"));
    if (!structureTab) System.setProperty("database.editor.composite", "false");
    try {
      statement = structureTab ? editStructure(steps) : edit("DatabaseView.Ddl.AlterObject", null, steps);
    }
    finally {
      System.clearProperty("database.editor.composite");
    }
    // the table's rename first, then the others in the order the dialog's changes come in
    List<String> statements = List.of(statement.split(";\\s*"));
    assertEquals(modify.substring(0, modify.indexOf(';')), statements.get(0));
    assertEquals(Stream.of(modify.split(";\\s*")).sorted().toList(), statements.stream().sorted().toList());
    assertEquals(modified, introspected(source, "stuff", modified));
    // New on the table (a column), then on that column (an index on it: the explorer's selected column)
    run(project, "select Database " + schema + "/tables/stuff");
    statement = edit("DatabaseView.Ddl.AddObject", "column", List.of(fill("Name=weight; Type=int")));
    run(project, "tree " + dataSource);
    run(project, "select Database " + schema + "/tables/stuff/columns/weight\u2002" + (structureTab ? "int4" : "INT"));
    assertEquals(added, statement.trim() + "\n" + edit("DatabaseView.Ddl.AddObject", "index", List.of()).trim());
    String all = modified.replace(", key", ", column weight, key") + ", index stuff_index_2";
    assertEquals(all, introspected(source, "stuff", all));
  }

  /** The objects of the data source's model of that name and those in it, once its refresh has them as expected (10 s at most). */
  private static String introspected(DbDataSource source, String name, String expected) throws InterruptedException {
    String found = "";
    for (int i = 0; i < 100 && !found.equals(expected); i++, Thread.sleep(100)) {
      DasObject table = DasUtil.dasTraverser().withRoots(source.getModel().getModelRoots()).traverse().find(o -> o.getName().equals(name));
      if (table != null) found = String.join(", ", DasUtil.dasTraverser().withRoot(table).traverse().map(o -> o.getKind().code() + " " + o.getName()).toList());
    }
    return found;
  }

  /**
   * Performs the action on the explorer's selection (its update, then its actionPerformed; a group's entry of that text), takes the steps in the
   * schema editor's dialog it shows and presses OK (the statement runs, then the data source is refreshed); the previewed statement,
   * once the dialog has closed.
   */
  private String edit(String id, String entry, List<Consumer<DbStructureEditor<?>>> steps) throws InterruptedException {
    AnAction action = ActionManager.getInstance().getAction(id);
    DataContext context = Main.dataContext(project);
    if (entry != null) {
      for (AnAction child : ((ActionGroup)action).getChildren(AnActionEvent.createFromAnAction(action, null, "DatabaseViewPopup", context))) {
        if (entry.equals(child.getTemplateText())) action = child;
      }
    }
    DbModifyObjectDialog[] dialog = {null};
    String[] statement = {null};
    List<Consumer<DialogWrapper>> dialogSteps = new ArrayList<>(List.of(d -> dialog[0] = (DbModifyObjectDialog)d));
    for (Consumer<DbStructureEditor<?>> step : steps) dialogSteps.add(d -> step.accept((DbStructureEditor<?>)dialog[0].getEditorDialogUi().getEditor()));
    dialogSteps.add(d -> statement[0] = dialog[0].getStatement());
    run(project, "dialog ok");
    HostDialogs.steps(dialogSteps);
    AnAction perform = action;
    AnActionEvent event = AnActionEvent.createFromAnAction(perform, null, "DatabaseViewPopup", context);
    HostApplication.getInstance().invokeAndWait(() -> {
      perform.update(event);
      perform.actionPerformed(event);
    });
    for (int i = 0; i < 300 && dialog[0] != null && !dialog[0].isDisposed(); i++) Thread.sleep(100);
    assertTrue(dialog[0] != null && dialog[0].isDisposed(), "the dialog stays open: " + statement[0]);
    return statement[0];
  }

  /**
   * Performs Modify on the explorer's selection (the table's editor opens at its Structure tab, registry key database.editor.composite
   * on), takes the steps in the tab's structure editor and performs its Apply edits (the statement runs, then the data source is
   * refreshed); the previewed statement.
   */
  private String editStructure(List<Consumer<DbStructureEditor<?>>> steps) throws Exception {
    AnAction modify = ActionManager.getInstance().getAction("DatabaseView.Ddl.AlterObject");
    AnActionEvent event = AnActionEvent.createFromAnAction(modify, null, "DatabaseViewPopup", Main.dataContext(project));
    HostApplication.getInstance().invokeAndWait(() -> {
      modify.update(event);
      modify.actionPerformed(event);
    });
    JComponent[] tab = {null};
    JTree[] tree = {null};
    for (int i = 0; i < 100 && (tree[0] == null || tree[0].getRowCount() < 2); i++) {
      Thread.sleep(100);
      HostApplication.getInstance().invokeAndWait(() -> {
        tab[0] = (JComponent)UIUtil.findComponentOfType(FileEditorManager.getInstance(project).getSelectedEditor().getComponent(), JTabbedPane.class).getSelectedComponent();
        tree[0] = UIUtil.findComponentOfType(tab[0], JTree.class);
      });
    }
    DbStructureEditor<?> editor = DataManager.getInstance().getDataContext(tree[0]).getData(DbStructureEditor.KEY);
    Thread.sleep(2000); // the editor's first apply, whose model is synchronized in the background, takes no edit meanwhile
    for (Consumer<DbStructureEditor<?>> step : steps) {
      HostApplication.getInstance().invokeAndWait(() -> step.accept(editor));
      Thread.sleep(1000);
    }
    String statement = UIUtil.findComponentsOfType(tab[0], EditorTextField.class).get(0).getText();
    ActionToolbarImpl toolbar = UIUtil.findComponentOfType(tab[0], ActionToolbarImpl.class);
    for (AnAction action : toolbar.getActionGroup().getChildren(null)) {
      AnActionEvent apply = AnActionEvent.createFromAnAction(action, null, "EditorToolbar", DataManager.getInstance().getDataContext(toolbar));
      if ("Apply edits".equals(action.getTemplateText())) HostApplication.getInstance().invokeAndWait(() -> action.actionPerformed(apply));
    }
    // once refreshed, the tab edits the table on the server: the applied edits are no longer pending, a second Apply has nothing to run
    JTree applied = tree[0];
    for (int i = 0; i < 200 && tree[0] == applied; i++) {
      Thread.sleep(100);
      HostApplication.getInstance().invokeAndWait(() -> tree[0] = UIUtil.findComponentOfType(tab[0], JTree.class));
    }
    Thread.sleep(2000);
    assertEquals("", UIUtil.findComponentsOfType(tab[0], EditorTextField.class).get(0).getText());
    assertFalse(FileEditorManager.getInstance(project).getSelectedEditor().isModified());
    return statement;
  }

  /** Selects the node of the structure tree whose text contains the text, then performs its New entry of that kind (the new object's page opens). */
  private static Consumer<DbStructureEditor<?>> create(String node, String kind) {
    return editor -> {
      JTree tree = editor.getTree();
      for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
      for (int i = 0; i < tree.getRowCount(); i++) {
        if (tree.getPathForRow(i).getLastPathComponent().toString().contains(node)) tree.setSelectionRow(i);
      }
      if (kind == null) return;
      DataContext context = DataManager.getInstance().getDataContext(tree);
      ActionGroup group = new DbStructureEditorActions.CreateObjectGroup();
      for (AnAction child : group.getChildren(AnActionEvent.createFromAnAction(group, null, "DbStructureEditor.ContextPopup", context))) {
        if (kind.equals(child.getTemplateText())) child.actionPerformed(AnActionEvent.createFromAnAction(child, null, "DbStructureEditor.ContextPopup", context));
      }
    };
  }

  /** Adds the column to the columns of the key or index the structure editor shows (the list's + button, then the new item's name). */
  private static Consumer<DbStructureEditor<?>> addKeyColumn(String column) {
    return editor -> {
      UIUtil.uiTraverser(((DbVisualEditor<?, ?>)editor.getSelectedEditor()).getComponent()).filter(JButton.class).find(b -> "+".equals(b.getText())).doClick();
      fill("Column=" + column).accept(editor);
    };
  }

  /** Types the values into the fields after those labels on the page the structure editor shows (each of its fields enabled, as a user finds them). */
  private static Consumer<DbStructureEditor<?>> fill(String fields) {
    Map<String, String> values = new LinkedHashMap<>();
    for (String field : fields.split(";")) values.put(field.substring(0, field.indexOf('=')).trim(), field.substring(field.indexOf('=') + 1).trim());
    return editor -> {
      JComponent page = ((DbVisualEditor<?, ?>)editor.getSelectedEditor()).getComponent();
      assertEquals(List.of(), UIUtil.uiTraverser(page).toList().stream()
        .filter(c -> c instanceof javax.swing.JLabel l && l.getLabelFor() != null && !l.getLabelFor().isEnabled()).map(c -> ((javax.swing.JLabel)c).getText()).toList());
      assertEquals(List.of(), HostDialogs.fill(page, new HostDialogs.Answer(values, true)));
    };
  }

  /**
   * SQL generation, the explorer's SQL Scripts menu. Copy DDL (hidden in the free tier, the licence check kept; the test
   * performs it) copies the DDL the script generator writes for the DBMS: of a table (qualified by its schema; a key's own index
   * left to the key), of a schema (its tables, each once, named in it); the SQL Generator window shows a table's; Request and Copy
   * Original DDL (not a paid feature) copies the server's own DDL of a MariaDB table (PostgreSQL gives none of tables).
   */
  @Test
  void ddlOfATableAndOfASchemaIsCopiedAndShownOnBothServers() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "tree maria");
    String menu = run(project, "select Database pg/" + NAME + "/public/tables/items");
    assertTrue(menu.contains("  menu: DatabaseView.SqlScripts\n  menu:   DatabaseView.CopyDdlFromDbAction (disabled)\n"), menu);
    assertFalse(menu.contains("DatabaseView.CopyDdl\n"), menu);
    perform(project, "DatabaseView.CopyDdl");
    String items = "(\n  id int4 not null,\n  name text not null,\n  constraint items_pkey primary key (id)\n);\n\ncreate index items_name on %s (name);";
    assertEquals("create table public.items\n" + items.formatted("public.items"), clipboard());
    run(project, "select Database pg/" + NAME + "/public");
    perform(project, "DatabaseView.CopyDdl");
    assertEquals("create table items\n" + items.formatted("items"), clipboard());
    run(project, "select Database maria/" + NAME);
    perform(project, "DatabaseView.CopyDdl");
    assertEquals("create table owners\n(\n  id INT not null,\n  title VARCHAR(20) default NULL,\n  primary key (id)\n);\n\n" +
                 "create table pets\n(\n  id INT not null,\n  owner INT default NULL,\n  primary key (id)\n);\n\ncreate index owner on pets (owner);" +
                 "\n\nalter table pets add constraint pets_ibfk_1 foreign key (owner) references owners (id);", clipboard());
    run(project, "select Database maria/" + NAME + "/tables/pets");
    perform(project, "DatabaseView.ShowSqlGenerator");
    assertTrue(run(project, "toolwindow SQL Generator").contains("\n  text: create table pets\\n(\\n  id INT not null,\\n"));
    CopyPasteManager.getInstance().setContents(new StringSelection(""));
    String copied = run(project, "select Database maria/" + NAME + "/tables/pets -> DatabaseView.CopyDdlFromDbAction");
    assertTrue(copied.contains("performed DatabaseView.CopyDdlFromDbAction\n"), copied);
    assertTrue(run(project, "clipboard 10000").contains("clipboard: CREATE TABLE `pets` (\\n  `id` int(11) NOT NULL,\\n"));
  }

  /**
   * SQL generation: Drop Foreign Key on a column, Drop Primary Key, Comment on Object and Truncate (hidden in the free tier;
   * the test performs them) preview their statements for the DBMS in a dialog whose OK runs them on the server; the explorer's
   * introspection then shows the keys gone.
   */
  @Test
  void dropKeysCommentAndTruncateRunTheirStatementsOnTheServer() throws Exception {
    for (String url : List.of(PG_URL, MARIA_URL)) {
      sql(url, "CREATE TABLE gen_parent (id int PRIMARY KEY)", "CREATE TABLE gen_child (id int, parent int, FOREIGN KEY (parent) REFERENCES gen_parent (id))",
          "INSERT INTO gen_parent VALUES (1)");
    }
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    for (String source : List.of("pg/" + NAME + "/public", "maria/" + NAME)) {
      run(project, "tree " + source.substring(0, source.indexOf('/')));
      run(project, "toolwindow Database");
      run(project, "select Database " + source + "/tables/gen_child/columns/parent\u2002" + (source.startsWith("pg") ? "int4" : "INT"));
      run(project, "dialog ok");
      perform(project, "DatabaseView.Ddl.DropForeignKey");
      assertTrue(run(project, "dialog").contains(source.startsWith("pg") ? "  text: alter table gen_child drop constraint gen_child_parent_fkey;\n"
                                                                           : "  text: alter table gen_child drop foreign key gen_child_ibfk_1;\n"));
    }
    run(project, "select Database pg/" + NAME + "/public/tables/gen_parent");
    run(project, "dialog Comment=the parents; ok");
    perform(project, "DatabaseView.Ddl.CommentOnObject");
    assertTrue(run(project, "dialog").contains("  text: comment on table public.gen_parent is 'the parents';\n"));
    run(project, "dialog ok");
    perform(project, "DatabaseView.Alterations.TruncateTable");
    assertTrue(run(project, "dialog").contains("  text: truncate table gen_parent;\n"));
    for (int i = 0; i < 100 && !query(PG_URL, "SELECT count(*) FROM gen_parent").equals("0"); i++) Thread.sleep(100);
    run(project, "select Database pg/" + NAME + "/public/tables/gen_parent");
    run(project, "dialog ok");
    perform(project, "DatabaseView.Ddl.DropPrimaryKey");
    String dropPk = run(project, "dialog");
    assertTrue(dropPk.contains("  text: alter table gen_parent drop constraint gen_parent_pkey;\n"), dropPk);
    String tree = "";
    for (int i = 0; i < 100 && (tree.isEmpty() || tree.contains("gen_parent_pkey")); i++) tree = run(project, "tree pg");
    assertFalse(tree.contains("gen_child_parent_fkey") || tree.contains("gen_parent_pkey"), tree);
    assertEquals("0 the parents", query(PG_URL, "SELECT count(*), obj_description('gen_parent'::regclass) FROM gen_parent"));
    assertEquals("", query(MARIA_URL, "SELECT constraint_name FROM information_schema.referential_constraints WHERE table_name = 'gen_child'"));
    DatabaseJobsTest.dropTables("gen_child", "gen_parent");
  }

  private static String clipboard() throws Exception {
    return (String)CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor);
  }
  /**
   * The model's YAML: the introspected schemas of both data sources (tables, columns, keys, indexes, a foreign key), one
   * document each, written by YaSerializer: each document between explicit markers and tagged DOCUMENT, each element tagged with
   * its kind upper-cased, a leaf element on one line, a version as its text (quoted where it would read as a number). Read back,
   * the YAML gives the same documents. No file calls YaSerializer, so nothing reaches it from the start.
   */
  @Test
  void introspectedSchemasAreWrittenAsYamlAndReadBackEqual() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    YaModel model = new YaModel();
    for (String name : List.of("pg", "maria")) {
      run(project, "tree " + name);
      DbDataSource source = DbPsiFacade.getInstance(project).getDataSources().stream().filter(s -> s.getName().equals(name)).findFirst().orElseThrow();
      DasObject schema = DasUtil.dasTraverser().withRoots(source.getModel().getModelRoots()).traverse()
        .find(o -> o.getKind().code().equals("schema") && (o.getName().equals("public") || o.getName().equals(NAME)));
      Map<String, Object> properties = new LinkedHashMap<>(Map.of("dbms", source.getDbms().getName()));
      properties.put("version", ((LocalDataSource)source.getDelegateDataSource()).getVersion());
      model.getDocuments().add(new YaDocument(properties, element(schema)));
    }
    StringWriter text = new StringWriter();
    new YaSerializer().serialize$015_database(model, text);
    String yaml = text.toString();
    assertTrue(yaml.startsWith("--- !<DOCUMENT>\nProperties: {dbms: POSTGRES, version: '1"), yaml);
    for (String line : List.of("\nHead: !<SCHEMA>\n    Properties: {name: public}\n    Children:\n    - !<TABLE>\n        Properties: {name: items}\n",
                               "- !<COLUMN> {Properties: {name: id, type: int4, not-null: true}, Children: []}\n",
                               "- !<KEY> {Properties: {name: items_pkey, columns: [id]}, Children: []}\n", "- !<INDEX> {Properties: {name: items_name}, ",
                               "- !<FOREIGN_KEY> {Properties: {name: pets_ibfk_1}, ", "\n...\n--- !<DOCUMENT>\nProperties: {dbms: MARIA, version: 1")) {
      assertTrue(yaml.contains(line), line + " in\n" + yaml);
    }
    List<Object> read = new ArrayList<>();
    new Yaml(new YaConstructor()).loadAll(yaml).forEach(read::add);
    model.getDocuments().forEach(d -> d.getProperties().compute("version", (k, v) -> v.toString()));
    assertEquals(model.getDocuments(), read);
  }

  /**
   * DDL mappings and the objects' source files. From the start, Create DDL Mapping in pg's Tools menu opens the data
   * sources dialog on a new mapping of pg (its page says it lacks a scope and a DDL data source), which OK keeps; the menu then
   * leaves the action out for pg. Forget Cached Sources empties pg's model's source texts. A source file of pg's table that differs
   * from the server's copy beside it is modified for the registered file status provider, its base being the server's text; the
   * trackers put its change into pg's change list, an edit in its editor by themselves (a conflict with a differing base).
   */
  @Test
  void ddlMappingIsCreatedAndSourceFilesShowTheirChanges() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "dialog ok");
    assertTrue(run(project, "select Database pg -> DatabaseView.CreateDdlMapping").contains("performed DatabaseView.CreateDdlMapping"));
    assertTrue(run(project, "dialog").contains("Incomplete Mapping</b>: No scope is configured"));
    DbDataSource pg = DbPsiFacade.getInstance(project).getDataSources().stream().filter(s -> s.getName().equals("pg")).findFirst().orElseThrow();
    DdlMapping mapping = DdlMappingsManager.getInstance(project).getMappings().get(0);
    assertEquals("pg Mapping", mapping.getName());
    assertTrue(mapping.isDataSourceId(pg.getUniqueId()));
    assertFalse(run(project, "select Database pg").contains("DatabaseView.CreateDdlMapping"));

    BasicModModel model = (BasicModModel)pg.getModel();
    model.getTextStorage().setText("public.named", "SELECT name FROM items");
    run(project, "select Database pg -> DatabaseView.Tools.ClearDbSrcStorage");
    for (int i = 0; i < 50 && model.getTextStorage().getText("public.named") != null; i++) Thread.sleep(100);
    assertNull(model.getTextStorage().getText("public.named"));

    DasObject items = DasUtil.dasTraverser().withRoots(model.getModelRoots()).traverse().find(o -> o.getName().equals("items"));
    LocalDataSource local = (LocalDataSource)pg.getDelegate();
    Path src = DbSrcFileSystem.getRoot().resolve(DbSrcUtils.getPath(project, local, items, model, DbSrcFileSystemCore.ItemType.SRC));
    Path orig = DbSrcFileSystem.getRoot().resolve(DbSrcUtils.getPath(project, local, items, model, DbSrcFileSystemCore.ItemType.ORIG));
    String server = "CREATE TABLE items (id int PRIMARY KEY, name text NOT NULL);\n";
    Files.createDirectories(src.getParent());
    Files.writeString(orig, server);
    Files.writeString(src, server.replace(");", ", added int);"));
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(src);
    FileStatusProvider provider = ExtensionPointName.<FileStatusProvider>create("com.intellij.vcs.fileStatusProvider").getExtensionList().get(0);
    assertEquals(FileStatus.MODIFIED, provider.getFileStatus(file));
    assertEquals(server, ((VcsBaseContentProvider)provider).getBaseRevision(file).loadContent());

    // the trackers: pg's change list holds the file's change from the server's text, once updated; an edit in the file's editor
    // reaches the change list by itself; a base that differs from the server's text makes it a conflict
    DbSrcChangesTracker.flushAndUpdateFiles(List.of(file));
    Change change = DbSrcChangesTrackerBase.getChange(file);
    assertEquals(List.of(FileStatus.MODIFIED, server), List.of(change.getFileStatus(), change.getBeforeRevision().getContent()));
    run(project, "open " + src);
    run(project, "caret " + Files.readString(src).length());
    run(project, "type -- edited");
    for (int i = 0; i < 50 && !DbSrcChangesTrackerBase.getChange(file).getAfterRevision().getContent().endsWith("-- edited"); i++) Thread.sleep(100);
    assertEquals(server.replace(");", ", added int);") + "-- edited", DbSrcChangesTrackerBase.getChange(file).getAfterRevision().getContent());
    Path base = DbSrcFileSystem.getRoot().resolve(DbSrcUtils.getPath(project, local, items, model, DbSrcFileSystemCore.ItemType.USER_BASE));
    Files.writeString(base, "CREATE TABLE items (id int);\n");
    DbSrcChangesTracker.flushAndUpdateFiles(List.of(file));
    assertTrue(DbSrcChangesTrackerBase.getChange(file) instanceof DbConflictChange c && c.getFileStatus() == FileStatus.MERGED_WITH_PROPERTY_CONFLICTS);
  }

  /**
   * SQL generation, the SQL Generator's Dump (the generator is hidden in the free tier; the test opens it behind the check):
   * a layout script the user put in the extension folder schema.layouts (Groovy, run for each object bound as OBJECT; its value the
   * object's file under the output folder, null leaves the object out) places a schema's tables a file each; a table's columns, keys
   * and indexes come with its script, the schema itself is left out.
   */
  @Test
  void sqlGeneratorDumpsASchemasTablesToTheFilesItsLayoutScriptGives() throws Exception {
    Path layout = tablesLayout();
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "select Database pg/" + NAME + "/public");
    perform(project, "DatabaseView.ShowSqlGenerator");
    JComponent panel = ToolWindowManager.getInstance(project).getToolWindow("SQL Generator").getContentManager().getSelectedContent().getComponent();
    Path out = Files.createDirectories(folder.resolve("out"));
    HostApplication.getInstance().invokeAndWait(() -> {
      UIUtil.findComponentOfType(panel, TextFieldWithBrowseButton.class).setText(out.toString());
      UIUtil.findComponentOfType(panel, ComboBox.class).setSelectedItem(layout);
      UIUtil.findComponentsOfType(panel, JButton.class).stream().filter(b -> DatabaseBundle.message("button.dump").equals(b.getText())).findFirst().orElseThrow().doClick();
    });
    Path items = out.resolve("public/items.sql");
    for (int i = 0; i < 100 && !Files.exists(items); i++) Thread.sleep(100);
    assertEquals("create table items\n(\n  id int4 not null,\n  name text not null,\n  constraint items_pkey primary key (id)\n);\n\n" +
                 "create index items_name on items (name);", Files.readString(items));
    try (Stream<Path> files = Files.list(out)) {
      assertEquals(List.of(out.resolve("public")), files.toList());
    }
  }

  /** A layout script in the extension folder: a table to a file of its schema's folder, other objects left out. */
  private static Path tablesLayout() throws Exception {
    Path layouts = ExtensionsRootType.getInstance().findResourceDirectory(DatabasePluginId.get(), "schema.layouts", true);
    return Files.writeString(layouts.resolve("tables.groovy"), "OBJECT.kind.code() == 'table' ? \"${OBJECT.parent.name}/${OBJECT.name}.sql\" : null\n");
  }

  /**
   * SQL generation, Dump to DDL Data Source (in SQL Scripts; hidden in the free tier, the test performs it): a PostgreSQL schema
   * selected with a DDL data source of the explorer (its output folder and layout script set) has its tables' DDL written to the
   * files of the layout, under a modal progress (done when the action returns); the data source is offered the new files (headless:
   * Yes, the default) and its reader then holds the same table.
   */
  @Test
  void dumpToDdlDataSourceWritesASchemasTablesIntoTheDataSourcesFiles() throws Exception {
    tablesLayout();
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    String menu = run(project, "select Database pg/" + NAME + "/public");
    assertFalse(menu.contains("DatabaseView.DumpToDdlDataSource"), menu);
    SqlDataSourceManager manager = SqlDataSourceManager.getInstance(project);
    SqlDataSource ddl = manager.createEmpty();
    ddl.setName("pg (DDL)");
    ddl.setDefinedDbms(Dbms.POSTGRES);
    ddl.setOutputPath(folder.resolve("ddl").toString());
    ddl.setOutputLayout("tables.groovy");
    manager.addDataSource(ddl);
    PsiElement[] selection = {DatabaseContextFun.getSelectedDbElements(Main.dataContext(project)).first(),
      DbPsiFacade.getInstance(project).findDataSource(ddl.getUniqueId())};
    DataContext context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(LangDataKeys.PSI_ELEMENT_ARRAY, selection).build();
    AnAction action = ActionManager.getInstance().getAction("DatabaseView.DumpToDdlDataSource");
    HostApplication.getInstance().invokeAndWait(() -> action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "DatabaseViewPopup", context)));
    Path items = folder.resolve("ddl/public/items.sql");
    assertEquals("create table public.items\n(\n  id int4 not null,\n  name text not null,\n  constraint items_pkey primary key (id)\n);\n\n" +
                 "create index items_name on public.items (name);", Files.readString(items));
    assertTrue(ddl.getUrls().contains(LocalFileSystem.getInstance().findFileByNioFile(items).getUrl()), ddl.getUrls().toString());
    DasObject table = DasUtil.dasTraverser().withRoots(ddl.getModel().getModelRoots()).traverse().find(o -> o.getName().equals("items"));
    assertEquals("public [id, name]", table.getDasParent().getName() + " " + table.getDasChildren(ObjectKind.COLUMN).map(DasObject::getName).toList());
  }

  /**
   * The DDL data source: the CREATE statements of its folder's .sql files make its model (a schema of their own, a table of
   * no schema in PostgreSQL's public one; columns with their type, NOT NULL and default; primary and unique keys of a column or of the
   * table; an index; a view); other statements and comments are skipped. A MariaDB dump's KEY lines are indexes, UNIQUE KEY lines keys.
   */
  @Test
  void ddlDataSourceReadsTheCreateStatementsOfItsFilesIntoItsModel() throws Exception {
    Files.writeString(folder.resolve("shop.sql"), """
      CREATE SCHEMA shop;
      CREATE TABLE shop.items (id int PRIMARY KEY, name varchar(20) NOT NULL DEFAULT 'x, y', code text,
        CONSTRAINT items_code UNIQUE (code));
      -- a comment; with a semicolon
      CREATE UNIQUE INDEX items_name ON shop.items (name);
      CREATE TABLE "Owners" (id int, title text, PRIMARY KEY (id));
      CREATE VIEW shop.named AS SELECT name FROM shop.items;
      INSERT INTO "Owners" VALUES (1, 'a');
      """);
    SqlDataSource ddl = new SqlDataSource();
    ddl.setDefinedDbms(Dbms.POSTGRES);
    ddl.setUrls(List.of(folder.toUri().toString()));
    List<YaElement> schemas = new ArrayList<>();
    for (DasObject schema : ddl.getModel().getModelRoots().flatten(r -> r.getDasChildren(null))) schemas.add(element(schema));
    assertEquals("[YaElement(kind=schema, properties={name=shop}, children=[YaElement(kind=table, properties={name=items}, children=[" +
                 "YaElement(kind=column, properties={name=id, type=int, not-null=true}, children=[]), " +
                 "YaElement(kind=column, properties={name=name, type=varchar(20), not-null=true}, children=[]), " +
                 "YaElement(kind=column, properties={name=code, type=text, not-null=false}, children=[]), " +
                 "YaElement(kind=key, properties={name=items_pkey, columns=[id]}, children=[]), " +
                 "YaElement(kind=key, properties={name=items_code, columns=[code]}, children=[]), " +
                 "YaElement(kind=index, properties={name=items_name}, children=[])]), " +
                 "YaElement(kind=view, properties={name=named}, children=[])]), " +
                 "YaElement(kind=schema, properties={name=public}, children=[YaElement(kind=table, properties={name=Owners}, children=[" +
                 "YaElement(kind=column, properties={name=id, type=int, not-null=false}, children=[]), " +
                 "YaElement(kind=column, properties={name=title, type=text, not-null=false}, children=[]), " +
                 "YaElement(kind=key, properties={name=Owners_pkey, columns=[id]}, children=[])])])]", schemas.toString());
    DasColumn name = (DasColumn)DasUtil.dasTraverser().withRoots(ddl.getModel().getModelRoots()).traverse().find(o -> o.getName().equals("name"));
    assertEquals("'x, y'", name.getDefault());

    // a MariaDB dump: its KEY lines are indexes (a column sorted in descending order too), its UNIQUE KEY lines keys, its checks, as the server has them
    sql(MARIA_URL, "CREATE TABLE dumped (id int PRIMARY KEY, name varchar(20), code varchar(10), UNIQUE KEY dumped_code (code), KEY dumped_name (name DESC), CHECK (code <> ''))");
    Path dump = Files.createDirectories(folder.resolve("dump")).resolve("dumped.sql");
    DatabaseJobsTest.sh("mariadb-dump", "-r", dump.toString(), NAME, "dumped");
    sql(MARIA_URL, "DROP TABLE dumped");
    SqlDataSource maria = new SqlDataSource();
    maria.setDefinedDbms(Dbms.MARIA);
    maria.setUrls(List.of(dump.getParent().toUri().toString()));
    DasObject dumped = DasUtil.dasTraverser().withRoots(maria.getModel().getModelRoots()).traverse().find(o -> o.getName().equals("dumped"));
    assertEquals("YaElement(kind=table, properties={name=dumped}, children=[" +
                 "YaElement(kind=column, properties={name=id, type=int(11), not-null=true}, children=[]), " +
                 "YaElement(kind=column, properties={name=name, type=varchar(20), not-null=false}, children=[]), " +
                 "YaElement(kind=column, properties={name=code, type=varchar(10), not-null=false}, children=[]), " +
                 "YaElement(kind=key, properties={name=PRIMARY, columns=[id]}, children=[]), " +
                 "YaElement(kind=key, properties={name=dumped_code, columns=[code]}, children=[]), " +
                 "YaElement(kind=index, properties={name=dumped_name}, children=[]), " +
                 "YaElement(kind=check, properties={name=CONSTRAINT_1}, children=[])])", element(dumped).toString());
    JdbcModel.Table table = (JdbcModel.Table)dumped;
    assertEquals(Set.of("name"), table.getIndices().find(i -> i.getName().equals("dumped_name")).getReverseColNames());
    assertEquals("`code` <> ''", ((JdbcModel.Check)table.getDasChildren(ObjectKind.CHECK).first()).getPredicate());
  }

  /**
   * A DDL data source made from the start: the explorer's Add menu (DatabaseView.AddDataSourcesGroup) has DDL Data Source, the
   * SQL data sources' manager's create action, which opens the data sources dialog on the new data source's page (name, dialect, its
   * folder of .sql files); OK adds it, and the explorer shows the tables of its files; the explorer's Refresh reads the files again.
   */
  @Test
  void ddlDataSourceIsMadeFromTheAddMenuAndShowsTheTablesOfItsFiles() throws Exception {
    Path sql = Files.createDirectories(folder.resolve("ddl")).resolve("shop.sql");
    Files.writeString(sql, "CREATE SCHEMA shop;\nCREATE TABLE shop.items (id int PRIMARY KEY, name text);\n");
    project = Main.start(folder);
    run(project, "dialog Name=shop ddl; Dialect=POSTGRES; Files=" + sql.getParent() + "; ok");
    assertTrue(run(project, "menu DatabaseView.AddDataSourcesGroup -> DDL Data Source").contains("performed DDL Data Source"));
    assertEquals("shop ddl\n  shop\n    tables\n      items\n        columns\n          id int not null\n          name text\n" +
                 "        keys\n          items_pkey\n", run(project, "tree shop ddl"));
    Files.writeString(sql, "CREATE TABLE shop.added (a int);\n", java.nio.file.StandardOpenOption.APPEND);
    run(project, "select Database shop ddl -> DatabaseView.Refresh");
    String shown = "";
    for (int i = 0; i < 50 && !shown.contains("tree:       added"); i++, Thread.sleep(100)) shown = run(project, "toolwindow Database");
    assertTrue(shown.contains("tree:       added\n"), shown);
  }

  /**
   * Lay Out DDL Files Again (DumpToDdlDataSource.Layout, SQL Scripts of a DDL data source; not gated) from the start: the DDL
   * data source's page sets its output folder and layout script (it had neither: "Script null not found"); the tables of its files are
   * written a file each as the layout says, the data source takes the new files and drops its old one (headless: Yes to both boxes)
   * and reads its tables from the new files.
   */
  @Test
  void ddlDataSourceFilesAreLaidOutAgainByTheLayoutScriptOfItsPage() throws Exception {
    tablesLayout();
    Path sql = Files.createDirectories(folder.resolve("ddl")).resolve("shop.sql");
    Files.writeString(sql, "CREATE SCHEMA shop;\nCREATE TABLE shop.items (id int PRIMARY KEY, name text);\n" +
                            "CREATE TABLE shop.orders (id int PRIMARY KEY, item int, CONSTRAINT orders_item_fk FOREIGN KEY (item) REFERENCES shop.items (id) ON DELETE CASCADE);\n");
    project = Main.start(folder);
    run(project, "dialog Name=shop ddl; Dialect=POSTGRES; Files=" + sql.getParent() + "; Output folder=" + folder.resolve("out") + "; Layout=tables.groovy; ok");
    run(project, "menu DatabaseView.AddDataSourcesGroup -> DDL Data Source");
    String tree = run(project, "tree shop ddl");
    assertTrue(run(project, "select Database shop ddl/shop -> DatabaseView.DumpToDdlDataSource.Layout").contains("performed DatabaseView.DumpToDdlDataSource.Layout"));
    assertEquals("create table shop.items\n(\n  id int not null,\n  name text,\n  constraint items_pkey primary key (id)\n);",
                 Files.readString(folder.resolve("out/shop/items.sql")));
    assertTrue(Files.readString(folder.resolve("out/shop/orders.sql")).contains("constraint orders_item_fk foreign key (item) references shop.items (id) on delete cascade"),
               Files.readString(folder.resolve("out/shop/orders.sql")));
    assertFalse(Files.exists(sql));
    assertEquals(tree, run(project, "tree shop ddl"));
  }

  /**
   * Rename: a table, then a column of it, renamed from the explorer on both servers. Without a licence the rename of a database
   * object is refused (DbRenameHandler.isVetoedElement vetoes it: Rename is disabled on a table; a data source is renamed from the start).
   * Behind the check (the test calls the handler Rename hands on to): the rename dialog previews the statement of the server's
   * dialect, its OK runs it, and the servers' metadata and the explorer's introspection show the new names.
   */
  @Test
  void tableAndColumnAreRenamedOnTheServerThroughTheRenameDialog() throws Exception {
    sql(PG_URL, "CREATE TABLE ren_t (id int PRIMARY KEY, label text)");
    sql(MARIA_URL, "CREATE TABLE ren_t (id int PRIMARY KEY, label varchar(20))");
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      for (String url : List.of(PG_URL, MARIA_URL)) {
        String tables = url.equals(PG_URL) ? "pg/" + NAME + "/public/tables/" : "maria/" + NAME + "/tables/";
        run(project, "tree " + (url.equals(PG_URL) ? "pg" : "maria"));
        String menu = run(project, "select Database " + tables + "ren_t");
        assertTrue(menu.contains("menu: RenameElement (disabled)"), menu);
        String statement = url.equals(PG_URL) ? "alter table ren_t rename to ren_u;" : "rename table ren_t to ren_u;";
        String shown = rename(tables + "ren_t", "ren_u");
        assertTrue(shown.contains(statement), shown);
        assertEquals("id label", columns(url, "ren_u", "id label"));
        String tree = run(project, "tree " + (url.equals(PG_URL) ? "pg" : "maria"));
        assertTrue(tree.contains(" ren_u\n") && !tree.contains(" ren_t\n"), tree);
        String label = url.equals(PG_URL) ? "label\u2002text" : "label\u2002VARCHAR(20)";
        run(project, "toolwindow Database");
        shown = rename(tables + "ren_u/columns/" + label, "title");
        assertTrue(shown.contains("alter table ren_u rename column label to title;"), shown);
        assertEquals("id title", columns(url, "ren_u", "id title"));
        assertTrue(run(project, "tree " + (url.equals(PG_URL) ? "pg" : "maria")).contains("title"));
      }
    }
    finally {
      DatabaseJobsTest.dropTables("ren_t", "ren_u");
    }
  }

  /** Renames the explorer's node at the path through Rename's handler (behind the licence check), its dialog answered; what it showed. */
  private String rename(String path, String newName) throws Exception {
    run(project, "select Database " + path);
    run(project, "dialog New name=" + newName + "; ok");
    HostApplication.getInstance().invokeAndWait(() -> new DbRenameHandler().invoke(project, null, null, Main.dataContext(project)));
    return run(project, "dialog");
  }

  /**
   * Comment and drop on both servers: Comment on a column (DdlActions.CommentOnObjectAction) and Drop on a table, both hidden
   * without a licence for a database object (the test performs them): their dialogs preview COMMENT ON COLUMN (PostgreSQL) or the
   * column's definition written again with its comment (MariaDB; an AUTO_INCREMENT column keeps it), and DROP TABLE; OK runs them
   * and the servers show the result.
   */
  @Test
  void columnIsCommentedAndTableDroppedOnTheServer() throws Exception {
    sql(PG_URL, "CREATE TABLE ren_d (id int, note text)");
    sql(MARIA_URL, "CREATE TABLE ren_d (id int, note int AUTO_INCREMENT NOT NULL, KEY (note))");
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      for (String url : List.of(PG_URL, MARIA_URL)) {
        String tables = url.equals(PG_URL) ? "pg/" + NAME + "/public/tables/" : "maria/" + NAME + "/tables/";
        run(project, "tree " + (url.equals(PG_URL) ? "pg" : "maria"));
        assertFalse(run(project, "select Database " + tables + "ren_d").contains("DatabaseView.DropAction"));
        run(project, "toolwindow Database");
        run(project, "select Database " + tables + "ren_d/columns/" + (url.equals(PG_URL) ? "note\u2002text" : "note\u2002INT not null"));
        run(project, "dialog Comment=the note's; ok");
        perform(project, "DatabaseView.Ddl.CommentOnObject");
        String statement = url.equals(PG_URL) ? "comment on column public.ren_d.note is 'the note''s';"
                                              : "ren_d modify column note INT not null auto_increment comment 'the note''s';";
        String shown = run(project, "dialog");
        assertTrue(shown.contains(statement), shown);
        assertEquals("id note 'the note's'", columns(url, "ren_d", "id note 'the note's'"));
        if (url.equals(MARIA_URL)) assertEquals("auto_increment", query(url, "SELECT extra FROM information_schema.columns WHERE table_schema = database() AND table_name = 'ren_d' AND column_name = 'note'"));
        run(project, "select Database " + tables + "ren_d");
        run(project, "dialog ok");
        perform(project, "DatabaseView.DropAction");
        assertEquals("", columns(url, "ren_d", ""));
      }
    }
    finally {
      DatabaseJobsTest.dropTables("ren_d");
    }
  }

  /** The table's columns as the server's metadata has them, each with its comment in quotes, once they are the expected ones (20 s at most). */
  private static String columns(String url, String table, String expected) throws Exception {
    String now = null;
    for (int i = 0; i < 200 && !expected.equals(now); i++) {
      if (now != null) Thread.sleep(100);
      List<String> columns = new ArrayList<>();
      try (Connection c = DriverManager.getConnection(url, NAME, PASSWORD); ResultSet r = c.getMetaData().getColumns(NAME, null, table, null)) {
        while (r.next()) {
          String remarks = r.getString("REMARKS");
          columns.add(r.getString("COLUMN_NAME") + (remarks == null || remarks.isEmpty() ? "" : " '" + remarks + "'"));
        }
      }
      now = String.join(" ", columns);
    }
    return now;
  }

  /** The model element of an introspected object and its children: its name, a column's type and nullability, a key's columns. */
  private static YaElement element(DasObject object) {
    Map<String, Object> properties = new LinkedHashMap<>(Map.of("name", object.getName()));
    if (object instanceof DasColumn column) {
      properties.put("type", column.getTypeName());
      properties.put("not-null", column.isNotNull());
    }
    if (object instanceof DasTableKey key) properties.put("columns", key.getColumnNames());
    List<YaElement> children = new ArrayList<>();
    for (DasObject child : object.getDasChildren(null)) children.add(element(child));
    return new YaElement(object.getKind().code(), properties, children);
  }

  /** Reads a DOCUMENT-tagged mapping back as a document and any other tagged mapping as an element of the lower-cased kind. */
  private static final class YaConstructor extends SafeConstructor {
    YaConstructor() {
      super(new LoaderOptions());
      yamlConstructors.put(null, new AbstractConstruct() {
        @Override
        @SuppressWarnings("unchecked")
        public Object construct(Node node) {
          Map<Object, Object> map = constructMapping((MappingNode)node);
          String tag = node.getTag().getValue();
          Map<String, Object> properties = (Map<String, Object>)(Map<?, ?>)map.get("Properties");
          return tag.equals("DOCUMENT") ? new YaDocument(properties, (YaElement)map.get("Head"))
                                        : new YaElement(tag.toLowerCase(), properties, (List<YaElement>)(List<?>)map.get("Children"));
        }
      });
    }
  }

  /**
   * Schema diff and migration: two schemas that differ by a column, a column's type, not null and default, and tables (one only
   * in the origin, with a key and a foreign key, one only in the target), on PostgreSQL and on MariaDB (two databases). Compare
   * (SchemaDiffAction, paid: disabled from the start, the test performs it on the two selected schemas) opens the migration dialog: its
   * tree has what differs (on PostgreSQL the primary keys' names too: the key's statements make and drop its index); its script, run by the dialog's OK on the target, makes the target like the origin (the new foreign key
   * refers to the target's table), so that read back by introspection, the two schemas compare equal. The keys are serial on
   * PostgreSQL (created without their nextval default; the defaults naming their own schema's sequences compare equal) and
   * AUTO_INCREMENT on MariaDB (kept in the model, created with the table); a new table's column comment, check constraint and index
   * sorted in descending order come with it, its columns in the origin's order (MariaDB's enum and datetime(3) with their values and sizes).
   */
  @Test
  void schemasThatDifferByAColumnAndATableAreMigratedByTheDiffsScript() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    migrate("pg", "mig_a", "mig_b", """
      drop table gone
      alter table t alter column v type varchar(20)
      alter table t alter column v set not null
      alter table t alter column v set default 'x'::character varying
      alter table mig_b.t add column name varchar(20) not null
      alter table t drop constraint t_pkey
      alter table mig_b.t add constraint t_pk primary key (id)
      create table mig_b.extra
      (
        id serial not null,
        t_id int4,
        qty int4,
        constraint extra_pkey primary key (id),
        constraint extra_qty check ((qty > 0))
      )
      comment on column mig_b.extra.t_id is 'its t'
      create index extra_qty_ix on mig_b.extra (qty desc, t_id)
      alter table mig_b.extra add constraint extra_t foreign key (t_id) references mig_b.t (id)""");
    migrate("maria", NAME + "_a", NAME + "_b", """
      drop table gone
      alter table %1$s.t modify column v VARCHAR(20) default 'x' not null comment ''
      alter table %1$s.t add column name VARCHAR(20) not null
      create table %1$s.extra
      (
        id INT not null auto_increment,
        t_id INT default NULL,
        qty INT default NULL,
        v_kind enum('a','b') default 'a',
        w_at datetime(3) default NULL,
        primary key (id),
        constraint extra_qty check (`qty` > 0)
      )
      alter table %1$s.extra modify column t_id INT default NULL comment 'its t'
      create index extra_qty_ix on %1$s.extra (qty desc, t_id)
      create index extra_t on %1$s.extra (t_id)
      alter table %1$s.extra add constraint extra_t foreign key (t_id) references %1$s.t (id)""".formatted(NAME + "_b"));
  }

  private void migrate(String dataSource, String a, String b, String expected) throws Exception {
    boolean pg = dataSource.equals("pg");
    if (pg) {
      try (Connection c = DriverManager.getConnection(PG_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
        s.execute("CREATE SCHEMA mig_a; CREATE SCHEMA mig_b");
      }
    }
    else {
      DatabaseJobsTest.sh("mysql", "-e", "CREATE DATABASE %1$s_a; CREATE DATABASE %1$s_b; GRANT ALL ON %1$s_a.* TO '%1$s'@'%%'; GRANT ALL ON %1$s_b.* TO '%1$s'@'%%'".formatted(NAME));
    }
    try (Connection c = DriverManager.getConnection(pg ? PG_URL : MARIA_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
      String id = pg ? "serial" : "int AUTO_INCREMENT";
      s.execute("CREATE TABLE %s.t (id %s, v varchar(20) NOT NULL DEFAULT 'x', name varchar(20) NOT NULL, %s PRIMARY KEY (id))".formatted(a, id, pg ? "CONSTRAINT t_pk" : ""));
      // MariaDB's enum values and fractional seconds, which the driver's type names leave out
      s.execute("CREATE TABLE %1$s.extra (id %2$s PRIMARY KEY, t_id int, qty int%3$s, CONSTRAINT extra_qty CHECK (qty > 0), "
                  .formatted(a, id, pg ? "" : ", v_kind enum('a','b') DEFAULT 'a', w_at datetime(3)") +
                "CONSTRAINT extra_t FOREIGN KEY (t_id) REFERENCES %1$s.t (id))".formatted(a));
      s.execute("CREATE INDEX extra_qty_ix ON %1$s.extra (qty DESC, t_id)".formatted(a));
      s.execute(pg ? "COMMENT ON COLUMN %s.extra.t_id IS 'its t'".formatted(a) : "ALTER TABLE %s.extra MODIFY t_id int COMMENT 'its t'".formatted(a));
      s.execute("CREATE TABLE %s.t (id %s PRIMARY KEY, v varchar(10))".formatted(b, id));
      s.execute("CREATE TABLE %s.gone (id int PRIMARY KEY, w text)".formatted(b));
    }
    try {
      run(project, "tree " + dataSource);
      AnAction compare = ActionManager.getInstance().getAction("DatabaseView.ShowDiff");
      BasicNode[] schemas = {schema(dataSource, a), schema(dataSource, b)};
      AnActionEvent event = AnActionEvent.createFromAnAction(compare, null, "DatabaseViewPopup", SimpleDataContext.builder()
        .add(CommonDataKeys.PROJECT, project).add(DatabaseView.DATABASE_NODES, schemas).build());
      compare.update(event);
      assertFalse(event.getPresentation().isEnabled());

      DbMigrationTreeModel tree = new DbMigrationTreeModel(request(dataSource, schemas));
      String nodes = nodes(tree, tree.getRootNode(), "");
      assertTrue(nodes.startsWith(a + "/" + b + " MODIFIED\n tables SAME\n  gone DELETED\n") &&
                 nodes.contains("  t MODIFIED\n   columns SAME\n    v MODIFIED\n    name ADDED\n") &&
                 nodes.contains("  extra ADDED\n   columns ADDED\n    id ADDED\n    t_id ADDED\n    qty ADDED\n") &&
                 nodes.contains("   foreign keys ADDED\n    extra_t ADDED\n"), nodes);
      String script = ScriptGenerators.INSTANCE.makeScript(project, tree.createTask()).getScriptText();
      // the new table's key brings its index, the dropped table its children; the new foreign key refers to the target's table
      assertEquals(expected, script.replace(";\n\n", "\n").replaceAll(";$", ""));

      run(project, "dialog ok");
      HostApplication.getInstance().invokeAndWait(() -> compare.actionPerformed(event));
      String dialog = run(project, "dialog");
      assertTrue(dialog.contains("create table " + b + ".extra"), dialog);

      // the script's last statement has run: its foreign key is there
      String fk = "SELECT count(*) FROM information_schema.table_constraints WHERE constraint_schema = '" + b + "' AND constraint_name = 'extra_t'";
      for (int i = 0; i < 100 && !query(pg ? PG_URL : MARIA_URL, fk).equals("1"); i++) Thread.sleep(100);
      run(project, "select Database " + dataSource + " -> DatabaseView.Refresh");
      for (int i = 0; i < 100 && schema(dataSource, b).getChildren().filter(e -> e.getName().equals("extra")).isEmpty(); i++) Thread.sleep(100);
      DbMigrationTreeModel again = new DbMigrationTreeModel(request(dataSource, new BasicNode[]{schema(dataSource, a), schema(dataSource, b)}));
      assertEquals("", nodes(again, again.getRootNode(), "").replaceAll(".* SAME\n", ""));
      assertEquals("", ScriptGenerators.INSTANCE.makeScript(project, again.createTask()).getScriptText());
    }
    finally {
      if (pg) {
        try (Connection c = DriverManager.getConnection(PG_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
          s.execute("DROP SCHEMA mig_a, mig_b CASCADE");
        }
      }
      else DatabaseJobsTest.sh("mysql", "-e", "DROP DATABASE %1$s_a; DROP DATABASE %1$s_b".formatted(NAME));
    }
  }

  /**
   * DbSrcMigration: a table's source file that differs from the server's copy beside it (a column dropped, one added), on
   * PostgreSQL (a schema other than public) and MariaDB (an index of a quoted column). Submit, Revert and Show Diff are paid: the table's Tools menu leaves them out in the free tier (the test performs them on
   * the explorer's selection). Show Diff shows the file's change (the server's text, the file's: the diff window itself is not
   * made in a headless test); Submit previews the migration script the file's DDL makes against
   * the server's table, and OK runs it (the server then has the file's columns, the explorer's introspection too); the file's text
   * is then the server's copy, and the file keeps it; a run that fails changes neither. Revert forgets the source file of a table the
   * server has not.
   */
  @Test
  void tableSourceFileIsDiffedSubmittedToTheServerAndReverted() throws Exception {
    sql(PG_URL, "CREATE SCHEMA \"Src S\"", "CREATE TABLE \"Src S\".src_t (id int PRIMARY KEY, name text NOT NULL, old int)");
    sql(MARIA_URL, "CREATE TABLE src_t (id int PRIMARY KEY, name text NOT NULL, old int)");
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      String server = "create table src_t (id int primary key, name text not null, old int);\n";
      for (String url : List.of(PG_URL, MARIA_URL)) {
        String source = url.equals(PG_URL) ? "pg" : "maria";
        run(project, "tree " + source);
        String table = "Database " + source + "/" + NAME + (url.equals(PG_URL) ? "/Src S" : "") + "/tables/src_t";
        String edited = server.replace("old int", url.equals(PG_URL) ? "added int" : "`Added Col` int, key added (`Added Col`)");
        VirtualFile file = sourceFile(source, url.equals(PG_URL) ? "Src S" : NAME, "src_t", server, edited);
        String menu = run(project, "select " + table);
        assertTrue(menu.contains("DatabaseView.Tools.ClearDbSrcStorage") && !menu.contains("Changes"), menu);

        perform(project, "DatabaseView.Tools.DiffChanges");
        Change change = DbSrcChangesTrackerBase.getChange(file);
        assertEquals(List.of(server, edited), List.of(change.getBeforeRevision().getContent(), change.getAfterRevision().getContent()));

        run(project, "dialog ok");
        perform(project, "DatabaseView.Tools.SubmitChanges");
        String shown = run(project, "dialog");
        // the file's int is the server's int4: no type is changed
        assertTrue(!shown.contains(" type int") && shown.contains("alter table src_t drop column old;") && shown.contains(url.equals(PG_URL) ? "alter table \"Src S\".src_t add column added int;"
                                                                                    : "create index added on " + NAME + ".src_t (`Added Col`);"), shown);
        String column = url.equals(PG_URL) ? "added" : "Added Col";
        assertEquals("id name " + column, columns(url, "src_t", "id name " + column));
        // the server has the file's change, the file keeps it as the server's copy
        VirtualFile orig = DbSrcFileSystem.getInstance().getSatelliteFile(file, DbSrcFileSystemCore.ItemType.ORIG, false);
        for (int i = 0; i < 50 && !edited.equals(new String(orig.contentsToByteArray())); i++) Thread.sleep(100);
        assertEquals(List.of(edited, edited), List.of(new String(orig.contentsToByteArray()), new String(file.contentsToByteArray())));
        for (int i = 0; i < 100 && !run(project, "tree " + source).contains(column); i++) Thread.sleep(100);
        assertTrue(run(project, "tree " + source).contains(column));
        // a run that fails (a type the server hasn't) leaves the file's edit (in its editor) and the server's copy as they were
        String failing = edited.replace("name text", "name no_such_type");
        Document document = FileDocumentManager.getInstance().getDocument(file);
        HostApplication.getInstance().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> document.setText(failing)));
        run(project, "select " + table);
        run(project, "dialog ok");
        perform(project, "DatabaseView.Tools.SubmitChanges");
        Thread.sleep(3000);
        assertEquals(List.of(edited, failing), List.of(new String(orig.contentsToByteArray()), document.getText()));
      }

      VirtualFile added = sourceFile("pg", "public", "src_new", null, "create table src_new (id int);\n");
      HostApplication.getInstance().invokeAndWait(() -> {
        AnAction revert = ActionManager.getInstance().getAction("DatabaseView.Tools.RevertChanges");
        revert.actionPerformed(AnActionEvent.createFromAnAction(revert, null, "DatabaseViewPopup", SimpleDataContext.builder()
          .add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.VIRTUAL_FILE_ARRAY, new VirtualFile[]{added}).build()));
      });
      assertFalse(added.exists());
    }
    finally {
      DatabaseJobsTest.dropTables("src_t");
      sql(PG_URL, "DROP SCHEMA \"Src S\" CASCADE");
    }
  }

  /**
   * A Submit whose connection fails (the data source's database is gone) tells the user: the run's facade hands the failure to
   * the modifier's error handler, which the error notification shows (it was only printed).
   */
  @Test
  void submitThatCannotConnectTellsTheUserWhy() throws Exception {
    sql(PG_URL, "CREATE TABLE src_f (id int)");
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      run(project, "tree pg");
      sourceFile("pg", "public", "src_f", "create table src_f (id int);\n", "create table src_f (id int, added int);\n");
      ((LocalDataSource)dataSource("pg").getDelegate()).setUrl(PG_URL + "_gone");
      run(project, "select Database pg/" + NAME + "/public/tables/src_f");
      run(project, "dialog ok");
      perform(project, "DatabaseView.Tools.SubmitChanges");
      String shown = "";
      for (int i = 0; i < 100 && !shown.contains("_gone"); i++, Thread.sleep(100)) shown = run(project, "notifications");
      assertTrue(shown.contains("pg: FATAL: database \"" + NAME + "_gone\" does not exist"), shown);
    }
    finally {
      DatabaseJobsTest.dropTables("src_f");
    }
  }

  /** A Submit whose statement the server rejects (a type it hasn't) tells the user the server's error. */
  @Test
  void submitThatTheServerRejectsTellsTheUserWhy() throws Exception {
    sql(PG_URL, "CREATE TABLE src_r (id int)");
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      run(project, "tree pg");
      sourceFile("pg", "public", "src_r", "create table src_r (id int);\n", "create table src_r (id int, added no_such_type);\n");
      run(project, "select Database pg/" + NAME + "/public/tables/src_r");
      run(project, "dialog ok");
      perform(project, "DatabaseView.Tools.SubmitChanges");
      String shown = "";
      for (int i = 0; i < 100 && !shown.contains("no_such_type"); i++, Thread.sleep(100)) shown = run(project, "notifications");
      assertTrue(shown.contains("type \"no_such_type\" does not exist"), shown);
    }
    finally {
      DatabaseJobsTest.dropTables("src_r");
    }
  }

  /** The source file of the data source's table of the name in the schema, with the server's copy (none if null) beside it. */
  private VirtualFile sourceFile(String source, String schema, String table, String server, String text) throws Exception {
    DbDataSource ds = DbPsiFacade.getInstance(project).getDataSources().stream().filter(s -> s.getName().equals(source)).findFirst().orElseThrow();
    LocalDataSource local = (LocalDataSource)ds.getDelegate();
    DasObject object = DasUtil.dasTraverser().withRoots(ds.getModel().getModelRoots()).traverse()
      .find(o -> o.getKind() == com.intellij.database.model.ObjectKind.SCHEMA && o.getName().equals(schema));
    com.intellij.database.util.ObjectPath path = com.intellij.database.util.ObjectPaths.of(object).append(table, com.intellij.database.model.ObjectKind.TABLE, false, null);
    String id = DbSrcUtils.getProjectId(project);
    Path src = DbSrcFileSystem.getRoot().resolve(DbSrcFileSystemCore.getPath(id, local.getUniqueId(), path, DbSrcFileSystemCore.ItemType.SRC));
    Files.createDirectories(src.getParent());
    if (server != null) Files.writeString(DbSrcFileSystem.getRoot().resolve(DbSrcFileSystemCore.getPath(id, local.getUniqueId(), path, DbSrcFileSystemCore.ItemType.ORIG)), server);
    Files.writeString(src, text);
    return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(src);
  }

  /**
   * A foreign key's ON DELETE / ON UPDATE rules and a PostgreSQL identity column are written by Copy DDL, and the diff
   * sees them: the migration script makes the target's key again with the rules and its column an identity (PostgreSQL), the key with
   * its rule (MariaDB); run by the diff's OK, the two schemas diff empty.
   */
  @Test
  void foreignKeyRulesAndIdentityColumnsAreCopiedAndMigrated() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    String maria = NAME + "_f";
    DatabaseJobsTest.sh("mysql", "-e", "CREATE DATABASE %1$sa; CREATE DATABASE %1$sb; GRANT ALL ON %1$sa.* TO '%2$s'@'%%'; GRANT ALL ON %1$sb.* TO '%2$s'@'%%'".formatted(maria, NAME));
    String al = "CREATE TABLE %1$s.al (id int PRIMARY KEY, s int, CONSTRAINT al_s FOREIGN KEY (s) REFERENCES %1$s.sup (id)%2$s)";
    sql(PG_URL, "CREATE SCHEMA fk_a", "CREATE SCHEMA fk_b", "CREATE TABLE fk_a.sup (id int GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY)",
        "CREATE TABLE fk_b.sup (id int PRIMARY KEY)", al.formatted("fk_a", " ON DELETE CASCADE ON UPDATE SET NULL"), al.formatted("fk_b", ""));
    sql(MARIA_URL, "CREATE TABLE %sa.sup (id int PRIMARY KEY)".formatted(maria), "CREATE TABLE %sb.sup (id int PRIMARY KEY)".formatted(maria),
        al.formatted(maria + "a", " ON DELETE CASCADE"), al.formatted(maria + "b", ""));
    try {
      run(project, "tree pg");
      run(project, "select Database pg/" + NAME + "/fk_a");
      perform(project, "DatabaseView.CopyDdl");
      assertTrue(clipboard().contains("\n  id int4 not null generated by default as identity,\n") &&
                 clipboard().contains(" foreign key (s) references sup (id) on delete cascade on update set null;"), clipboard());
      for (String[] s : new String[][]{{"pg", "fk_a", "fk_b", PG_URL, """
        alter table al drop constraint al_s
        alter table fk_b.al add constraint al_s foreign key (s) references fk_b.sup (id) on delete cascade on update set null
        alter table sup alter column id add generated by default as identity"""},
        {"maria", maria + "a", maria + "b", MARIA_URL, """
        alter table al drop foreign key al_s
        alter table %1$s.al add constraint al_s foreign key (s) references %1$s.sup (id) on delete cascade""".formatted(maria + "b")}}) {
        run(project, "tree " + s[0]);
        BasicNode[] schemas = {schema(s[0], s[1]), schema(s[0], s[2])};
        DbMigrationTreeModel tree = new DbMigrationTreeModel(request(s[0], schemas));
        assertEquals(s[4], ScriptGenerators.INSTANCE.makeScript(project, tree.createTask()).getScriptText().replace(";\n\n", "\n").replaceAll(";$", ""));
        AnAction compare = ActionManager.getInstance().getAction("DatabaseView.ShowDiff");
        AnActionEvent event = AnActionEvent.createFromAnAction(compare, null, "DatabaseViewPopup", SimpleDataContext.builder()
          .add(CommonDataKeys.PROJECT, project).add(DatabaseView.DATABASE_NODES, schemas).build());
        run(project, "dialog ok");
        HostApplication.getInstance().invokeAndWait(() -> compare.actionPerformed(event));
        String rule = "SELECT delete_rule FROM information_schema.referential_constraints WHERE constraint_schema = '" + s[2] + "'";
        for (int i = 0; i < 100 && !query(s[3], rule).contains("CASCADE"); i++) Thread.sleep(100);
        run(project, "select Database " + s[0] + " -> DatabaseView.Refresh");
        String again = "-";
        for (int i = 0; i < 100 && !again.isEmpty(); i++) {
          Thread.sleep(100);
          DbMigrationTreeModel diff = new DbMigrationTreeModel(request(s[0], new BasicNode[]{schema(s[0], s[1]), schema(s[0], s[2])}));
          again = ScriptGenerators.INSTANCE.makeScript(project, diff.createTask()).getScriptText();
        }
        assertEquals("", again);
      }
    }
    finally {
      sql(PG_URL, "DROP SCHEMA fk_a, fk_b CASCADE");
      DatabaseJobsTest.sh("mysql", "-e", "DROP DATABASE %1$sa; DROP DATABASE %1$sb".formatted(maria));
    }
  }

  private BasicElement schema(String dataSource, String name) {
    DbDataSource source = dataSource(dataSource);
    return (BasicElement)DasUtil.dasTraverser().withRoots(source.getModel().getModelRoots()).traverse().find(o -> o.getName().equals(name));
  }

  private DbDataSource dataSource(String name) {
    return DbPsiFacade.getInstance(project).getDataSources().stream().filter(s -> s.getName().equals(name)).findFirst().orElseThrow();
  }

  /**
   * The grants cell's editor gives back what it does not list: a grantee's column grants of a privilege that has no row in the
   * editor's tree (here the object is unknown, as for a target that does not resolve, so no privilege is listed) come back from
   * the editor as they went in.
   */
  @Test
  void grantsEditorKeepsColumnGrantsOfAPrivilegeItDoesNotList() {
    Grants.Controller<?, ?> ctl = (Grants.Controller<?, ?>)Proxy.newProxyInstance(getClass().getClassLoader(),
                                                                                 new Class<?>[]{Grants.Controller.class}, (p, m, a) -> null);
    GrantsColumnInfo<GrantData>.GrantsEditor editor = new GrantsColumnInfo<GrantData>(ctl).getMyEditor();
    editor.updateStructure((BasicMetaObject<?>)null, null);
    GrantData value = new GrantData();
    value.getGrants().put(new StateKey("SELECT", 2), Grants.State.GRANT);
    HostApplication.getInstance().invokeAndWait(() -> editor.getTableCellEditorComponent(new JTable(), value, false, 0, 1));
    assertEquals(value, editor.getCellEditorValue());
  }

  private DbMigrationRequest request(String dataSource, BasicNode[] schemas) {
    DbDataSource source = dataSource(dataSource);
    DirDiffSettings settings = SchemaDiffAction.createSettings(source.getDbms(), source.getDbms());
    Couple<DbDiffElement> elements = SchemaDiffAction.createElements(DbImplUtilCore.findElement(source, (BasicElement)schemas[0]),
                                                                     DbImplUtilCore.findElement(source, (BasicElement)schemas[1]), settings);
    return new DbMigrationRequest(elements, DbMigrationOptions.getDefault());
  }

  private static String nodes(DbMigrationTreeModel tree, DbMigrationTreeModel.Node node, String indent) {
    StringBuilder sb = new StringBuilder(indent + name(node) + " " + node.getStatus() + "\n");
    for (Object child : tree.getTargetTreeModel().getChildren(node)) sb.append(nodes(tree, (DbMigrationTreeModel.Node)child, indent + " "));
    return sb.toString();
  }

  private static String name(DbMigrationTreeModel.Node node) {
    String origin = node.getOrigin() == null ? "" : node.getOrigin().getBase().getDisplayName();
    String target = node.getTarget() == null ? "" : node.getTarget().getBase().getDisplayName();
    return origin.equals(target) || target.isEmpty() ? origin : origin.isEmpty() ? target : origin + "/" + target;
  }
}
