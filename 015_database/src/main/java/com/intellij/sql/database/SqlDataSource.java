// Stand-in for the SQL language plugin: a DDL data source: the model of a database as SQL files (roots: files and folders
// whose *.sql files hold the DDL), read by a plain reader of the CREATE statements (not the language's parser).
package com.intellij.sql.database;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.AbstractDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.jdbc.JdbcModel;
import com.intellij.database.util.Version;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.sql.psi.SqlFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlDataSource extends AbstractDataSource implements RawDataSource {
  private List<String> myUrls = new ArrayList<>();
  private String myOutputPath;
  private Dbms myDefinedDbms;
  private com.intellij.openapi.project.Project myProject;
  private volatile DasModel myModel;
  private String myOutputLayout;
  private String myScriptOptions;
  private String myCodeStyleName;
  /** The schema an object of no schema goes to when a text is read for readDdl (null: the data source's default). */
  private String myDefaultSchema;

  public SqlDataSource() {
  }

  public void setProject(@Nullable com.intellij.openapi.project.Project project) {
    myProject = project;
  }

  public com.intellij.openapi.project.Project getProject() {
    return myProject;
  }

  /** The name of the layout script that lays a dump out in files, or null for the default. */
  public @Nullable String getOutputLayout() {
    return myOutputLayout;
  }

  public void setOutputLayout(@Nullable String layout) {
    myOutputLayout = layout;
  }

  /** The scripting options a dump is written with, as text. */
  public @Nullable String getScriptOptions() {
    return myScriptOptions;
  }

  public void setScriptOptions(@Nullable String options) {
    myScriptOptions = options;
  }

  public @Nullable String getCodeStyleName() {
    return myCodeStyleName;
  }

  public void setCodeStyleName(@Nullable String name) {
    myCodeStyleName = name;
  }

  /** The URLs of the files and folders of the DDL. */
  public @NotNull List<String> getUrls() {
    return myUrls;
  }

  public void setUrls(@NotNull List<String> urls) {
    myUrls = new ArrayList<>(urls);
    clearModel();
    incModificationCount();
  }

  /** The folder the DDL of a dumped data source is written to. */
  public @Nullable String getOutputPath() {
    return myOutputPath;
  }

  public void setOutputPath(@Nullable String path) {
    myOutputPath = path;
  }

  public void setDefinedDbms(@Nullable Dbms dbms) {
    myDefinedDbms = dbms;
  }

  public @Nullable Dbms getDefinedDbms() {
    return myDefinedDbms;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return myDefinedDbms != null ? myDefinedDbms : Dbms.UNKNOWN;
  }

  @Override
  public @NotNull Version getVersion() {
    return Version.of(0);
  }

  public @NotNull List<VirtualFile> getRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (String url : myUrls) {
      VirtualFile f = VirtualFileManager.getInstance().findFileByUrl(url);
      if (f != null) roots.add(f);
    }
    return roots;
  }

  /** Whether the file is one of the roots or under one. */
  public boolean containsFile(@Nullable VirtualFile file) {
    return file != null && getRoots().stream().anyMatch(root -> VfsUtilCore.isAncestor(root, file, false));
  }

  /** The data source this DDL data source is derived from: none, as nothing here derives one from another. */
  public @Nullable com.intellij.database.psi.DbDataSource getParentDataSource() {
    return null;
  }

  /** Processes the *.sql files under the roots; stops when the processor says so. */
  public boolean processFiles(@NotNull Processor<? super VirtualFile> processor) {
    for (VirtualFile root : getRoots()) {
      List<VirtualFile> files = new ArrayList<>();
      collect(root, files);
      for (VirtualFile f : files) if (!processor.process(f)) return false;
    }
    return true;
  }

  private static void collect(@NotNull VirtualFile file, @NotNull List<VirtualFile> result) {
    if (!file.isDirectory()) {
      if ("sql".equalsIgnoreCase(file.getExtension()) || "ddl".equalsIgnoreCase(file.getExtension())) result.add(file);
      return;
    }
    VirtualFile[] children = file.getChildren();
    if (children != null) for (VirtualFile child : children) collect(child, result);
  }

  public @NotNull List<SqlFile> getSqlFiles() {
    List<SqlFile> result = new ArrayList<>();
    if (myProject == null) return result;
    processFiles(f -> {
      PsiFile psi = PsiManager.getInstance(myProject).findFile(f);
      if (psi instanceof SqlFile s) result.add(s);
      return true;
    });
    return result;
  }

  /**
   * The model of the DDL in the data source's files, read when first asked: CREATE SCHEMA, CREATE TABLE (columns with their type,
   * NOT NULL, DEFAULT and AUTO_INCREMENT or identity, primary keys and unique keys of the column or of the table, foreign keys of the table),
   * a key, foreign key or check an ALTER TABLE adds, CREATE [UNIQUE] INDEX and CREATE VIEW; an
   * object of no schema goes to "public" on PostgreSQL, else to a schema of the data source's name; other statements are skipped.
   */
  @Override
  public @NotNull DasModel getModel() {
    DasModel model = myModel;
    if (model == null) myModel = model = readModel();
    return model;
  }

  private @NotNull JdbcModel readModel() {
    JdbcModel model = new JdbcModel(getDbms(), getVersion());
    processFiles(file -> {
      try {
        String text = VfsUtilCore.loadText(file);
        for (int[] range : SqlFile.splitStatements(text)) readStatement(model, text.substring(range[0], range[1]));
      }
      catch (IOException ignored) {
      }
      return true;
    });
    return model;
  }

  private static final Pattern CREATE = Pattern.compile(
    "(?is)\\s*create\\s+(?:or\\s+replace\\s+)?(schema|table|(unique\\s+)?index|view)\\s+(?:if\\s+not\\s+exists\\s+)?(" + Name.NAME + ")(.*)");
  private static final Pattern CONSTRAINT = Pattern.compile("(?is)(?:constraint\\s+(" + Name.NAME + ")\\s+)?(primary\\s+key|unique|foreign\\s+key|check)" +
                                                           "(?:\\s+(?:key|index))?\\b\\s*(?:(" + Name.NAME + ")\\s*(?=\\())?(.*)");
  private static final Pattern ALTER = Pattern.compile("(?is)\\s*alter\\s+table\\s+(?:only\\s+)?(" + Name.NAME + ")\\s+add\\s+(.*?);?\\s*");
  /** A MySQL/MariaDB index of the table (mysqldump's "KEY name (columns)"). */
  private static final Pattern INDEX = Pattern.compile("(?is)(?:fulltext\\s+|spatial\\s+)?(?:key|index)\\s+(?:(" + Name.NAME + ")\\s*)?(\\(.*)");

  private void readStatement(@NotNull JdbcModel model, @NotNull String statement) {
    Matcher alter = ALTER.matcher(statement);
    if (alter.matches()) {
      Name name = new Name(alter.group(1));
      JdbcModel.Schema schema = schema(model, name.schema != null ? name.schema : myDefaultSchema != null ? myDefaultSchema : getDbms().isPostgres() ? "public" : getName());
      Object table = schema.getDasChildren(ObjectKind.TABLE).find(t -> t.getName().equals(name.name));
      Matcher c = CONSTRAINT.matcher(alter.group(2));
      if (table instanceof JdbcModel.Table t && c.matches()) readConstraint(c, name, schema, t);
      return;
    }
    Matcher m = CREATE.matcher(statement);
    if (!m.matches()) return;
    String kind = m.group(1).toLowerCase(Locale.ROOT);
    Name name = new Name(m.group(3));
    if (kind.equals("schema")) {
      schema(model, name.name);
      return;
    }
    String rest = m.group(4).trim();
    JdbcModel.Schema schema = schema(model, name.schema != null ? name.schema : myDefaultSchema != null ? myDefaultSchema : getDbms().isPostgres() ? "public" : getName());
    if (kind.equals("view")) {
      schema.addView(name.name, false);
    }
    else if (kind.equals("table") && rest.startsWith("(")) {
      JdbcModel.Table table = schema.addTable(name.name, false);
      short position = 0;
      for (String item : splitTopLevel(rest.substring(1, closing(rest, 0)))) {
        Matcher c = CONSTRAINT.matcher(item);
        if (c.matches()) {
          readConstraint(c, name, schema, table);
          continue;
        }
        Matcher index = INDEX.matcher(item);
        if (index.matches()) {
          List<String> columns = names(index.group(2));
          table.addIndex(index.group(1) != null ? new Name(index.group(1)).name : columns.get(0), columns, false).setReverseColNames(descending(index.group(2)));
          continue;
        }
        Matcher column = Pattern.compile("(?is)(" + Name.NAME + ")\\s+(.*)").matcher(item);
        if (!column.matches()) continue;
        String columnName = new Name(column.group(1)).name;
        String[] typeAndOptions = column.group(2).split("(?i)\\s+(?=not\\s+null|null|default|primary\\s+key|unique|references|check|constraint|collate|generated|auto_increment)\\b", 2);
        String options = typeAndOptions.length > 1 ? typeAndOptions[1] : "";
        Matcher def = Pattern.compile("(?is).*\\bdefault\\s+('[^']*'|\\S+).*").matcher(options);
        table.addColumn(columnName, typeAndOptions[0].trim(), options.matches("(?is).*\\bnot\\s+null\\b.*|.*\\bprimary\\s+key\\b.*"),
                        def.matches() ? def.group(1) : null, ++position)
          .setAutoIncrement(options.matches("(?is).*\\b(auto_increment|as\\s+identity)\\b.*"));
        if (options.matches("(?is).*\\bprimary\\s+key\\b.*")) table.addKey(primaryKeyName(name), List.of(columnName), true);
        else if (options.matches("(?is).*\\bunique\\b.*")) table.addKey(name.name + "_" + columnName + "_key", List.of(columnName), false);
        Matcher check = Pattern.compile("(?is).*?\\bcheck\\s*(\\(.*)").matcher(options);
        if (check.matches()) table.addCheck(getDbms().isMysql() ? columnName : name.name + "_" + columnName + "_check", parenthesized(check.group(1)));
      }
    }
    else if (kind.endsWith("index")) {
      Matcher on = Pattern.compile("(?is)on\\s+(?:only\\s+)?(" + Name.NAME + ")\\s*(?:using\\s+\\w+\\s*)?(\\(.*)").matcher(rest);
      if (!on.matches()) return;
      Name tableName = new Name(on.group(1));
      JdbcModel.Schema tableSchema = tableName.schema == null ? schema : schema(model, tableName.schema);
      Object table = tableSchema.getDasChildren(ObjectKind.TABLE).find(t -> t.getName().equals(tableName.name));
      if (table instanceof JdbcModel.Table t) t.addIndex(name.name, names(on.group(2)), m.group(2) != null).setReverseColNames(descending(on.group(2)));
    }
  }

  /** A key, foreign key or check of the table, of its CREATE TABLE or an ALTER TABLE ... ADD. */
  private void readConstraint(@NotNull Matcher c, @NotNull Name name, @NotNull JdbcModel.Schema schema, @NotNull JdbcModel.Table table) {
    String type = c.group(2).toLowerCase(Locale.ROOT);
    if (type.startsWith("primary") || type.equals("unique")) {
      List<String> columns = names(c.group(4));
      String given = c.group(1) != null ? c.group(1) : c.group(3);
      String keyName = given != null ? new Name(given).name : type.equals("unique") ? name.name + "_" + String.join("_", columns) + "_key" : primaryKeyName(name);
      table.addKey(keyName, columns, type.startsWith("primary"));
    }
    else if (type.equals("check")) {
      // named as the server names an unnamed one (MariaDB numbers them)
      String checkName = c.group(1) != null ? new Name(c.group(1)).name
                                            : getDbms().isMysql() ? "CONSTRAINT_" + (table.getDasChildren(ObjectKind.CHECK).size() + 1) : name.name + "_check";
      table.addCheck(checkName, parenthesized(c.group(4)));
    }
    else {
      String keyed = c.group(4).trim();
      Matcher ref = Pattern.compile("(?is)\\s*references\\s+(" + Name.NAME + ")\\s*(\\(.*)").matcher(keyed.substring(Math.min(keyed.length(), closing(keyed, 0) + 1)));
      if (!ref.matches()) return;
      List<String> columns = names(keyed);
      Name target = new Name(ref.group(1));
      // named as the server names an unnamed one
      String keyName = c.group(1) != null ? new Name(c.group(1)).name : getDbms().isMysql() ? name.name + "_ibfk_" + (table.getForeignKeys().size() + 1)
                                                                                            : name.name + "_" + String.join("_", columns) + "_fkey";
      table.addForeignKey(keyName, columns, target.schema != null ? target.schema : schema.getName(), target.name, names(ref.group(2)))
        .setRules(rule(ref.group(2), "delete"), rule(ref.group(2), "update"));
    }
  }

  /** A foreign key's rule for the event as introspection reads it (the server's default, no action or MariaDB's restrict, is none). */
  private @Nullable String rule(@NotNull String text, @NotNull String event) {
    Matcher m = Pattern.compile("(?is).*\\bon\\s+" + event + "\\s+(cascade|set\\s+null|set\\s+default|restrict)\\b.*").matcher(text);
    if (!m.matches() || getDbms().isMysql() && m.group(1).equalsIgnoreCase("restrict")) return null;
    return m.group(1).toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
  }

  /** A primary key's name, as the server names it: MySQL's and MariaDB's are all PRIMARY. */
  private @NotNull String primaryKeyName(@NotNull Name table) {
    return getDbms().isMysql() ? "PRIMARY" : table.name + "_pkey";
  }

  /**
   * The objects the CREATE statements of a text make, in the statements' order, read as the data source reads its files into a
   * model of their own (an object of no schema goes to the schema named, on PostgreSQL too); a key also has the index
   * the server makes for it, named as the key (PostgreSQL, MySQL and MariaDB), as introspection reads a table.
   */
  public static @NotNull List<DasObject> readDdl(@NotNull Dbms dbms, @NotNull String text, @NotNull String defaultSchema) {
    SqlDataSource reader = new SqlDataSource();
    reader.setDefinedDbms(dbms);
    reader.myDefaultSchema = defaultSchema;
    JdbcModel model = new JdbcModel(dbms, reader.getVersion());
    List<DasObject> objects = new ArrayList<>();
    for (int[] range : SqlFile.splitStatements(text)) {
      String statement = text.substring(range[0], range[1]);
      reader.readStatement(model, statement);
      Matcher m = CREATE.matcher(statement);
      if (!m.matches()) continue;
      String kind = m.group(1).toLowerCase(Locale.ROOT);
      ObjectKind objectKind = kind.equals("schema") ? ObjectKind.SCHEMA : kind.equals("table") ? ObjectKind.TABLE : kind.equals("view") ? ObjectKind.VIEW : ObjectKind.INDEX;
      String name = new Name(m.group(3)).name;
      DasObject made = com.intellij.database.util.DasUtil.dasTraverser().withRoots(model.getModelRoots()).traverse()
        .filter(o -> o.getKind() == objectKind && o.getName().equals(name)).last();
      if (made != null && !objects.contains(made)) objects.add(made);
    }
    if (dbms.isPostgres() || dbms.isMysql()) {
      for (DasObject object : objects) {
        if (!(object instanceof JdbcModel.Table table)) continue;
        for (JdbcModel.Key key : table.getKeys().toList()) {
          if (table.getIndices().find(i -> i.getName().equals(key.getName())) == null) table.addIndex(key.getName(), key.getColumnNames(), true);
        }
      }
    }
    return objects;
  }

  private static @NotNull JdbcModel.Schema schema(@NotNull JdbcModel model, @NotNull String name) {
    JdbcModel.Schema schema = (JdbcModel.Schema)model.getRoot().getDasChildren(ObjectKind.SCHEMA).find(s -> s.getName().equals(name));
    return schema != null ? schema : model.getRoot().addSchema(name, false);
  }

  /** The names in the parentheses the text starts with. */
  private static @NotNull List<String> names(@NotNull String text) {
    String t = text.trim();
    if (!t.startsWith("(")) return List.of();
    List<String> names = new ArrayList<>();
    for (String item : splitTopLevel(t.substring(1, closing(t, 0)))) {
      Matcher name = Pattern.compile(Name.NAME).matcher(item.trim());
      names.add(new Name(name.lookingAt() ? name.group() : item.trim()).name);
    }
    return names;
  }

  /** The names in the parentheses the text starts with that are sorted in descending order (an index's). */
  private static @NotNull java.util.Set<String> descending(@NotNull String text) {
    java.util.Set<String> result = new java.util.HashSet<>();
    String t = text.trim();
    if (!t.startsWith("(")) return result;
    for (String item : splitTopLevel(t.substring(1, closing(t, 0)))) {
      if (item.matches("(?is).*\\sdesc\\b.*")) result.addAll(names("(" + item + ")"));
    }
    return result;
  }

  /** What is inside the parentheses the text starts with. */
  private static @NotNull String parenthesized(@NotNull String text) {
    String t = text.trim();
    return t.startsWith("(") ? t.substring(1, closing(t, 0)).trim() : t;
  }

  private static int closing(@NotNull String text, int open) {
    int depth = 0;
    for (int i = open; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\'') i = Math.max(i, text.indexOf('\'', i + 1));
      else if (c == '(') depth++;
      else if (c == ')' && --depth == 0) return i;
    }
    return text.length();
  }

  private static @NotNull List<String> splitTopLevel(@NotNull String text) {
    List<String> items = new ArrayList<>();
    int depth = 0;
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\'') i = Math.max(i, text.indexOf('\'', i + 1));
      else if (c == '(') depth++;
      else if (c == ')') depth--;
      else if (c == ',' && depth == 0) {
        items.add(text.substring(start, i).trim());
        start = i + 1;
      }
    }
    if (!text.substring(start).isBlank()) items.add(text.substring(start).trim());
    return items;
  }

  /** A name as written, maybe qualified by its schema, unquoted. */
  private static final class Name {
    static final String PART = "(?:\"[^\"]+\"|`[^`]+`|[\\w$]+)";
    static final String NAME = PART + "(?:\\s*\\.\\s*" + PART + ")?";
    final @Nullable String schema;
    final @NotNull String name;

    Name(@NotNull String text) {
      String[] parts = text.trim().split("\\s*\\.\\s*(?=(?:[^\"`]*[\"`][^\"`]*[\"`])*[^\"`]*$)");
      schema = parts.length > 1 ? unquote(parts[0]) : null;
      name = unquote(parts[parts.length - 1]);
    }

    private static @NotNull String unquote(@NotNull String part) {
      boolean quoted = part.length() > 1 && (part.startsWith("\"") || part.startsWith("`"));
      return quoted ? part.substring(1, part.length() - 1) : part.toLowerCase(Locale.ROOT);
    }
  }

  /** Writes DDL into the data source's files. */
  public static class CodeEditorManager {
    private final SqlDataSource myDataSource;

    CodeEditorManager(@NotNull SqlDataSource dataSource) {
      myDataSource = dataSource;
    }

    /** Applies the task's changes to the DDL files; the files changed (none: the stand-in does not write DDL). */
    public @NotNull List<VirtualFile> updateDdl(@Nullable Object task, boolean reformat) {
      myDataSource.clearModel();
      return List.of();
    }
  }

  public @NotNull CodeEditorManager getCodeEditorManager() {
    return new CodeEditorManager(this);
  }

  /** Forgets the model (it is built again from the files). */
  public void clearModel() {
    myModel = null;
  }

  /** The object of this data source's model that stands for the object of another model (same path of names). */
  public @Nullable DasObject fromModel(@Nullable DasObject object) {
    if (object == null) return null;
    List<String> path = new ArrayList<>();
    for (DasObject o = object; o != null; o = o.getDasParent()) path.add(0, o.getName());
    JBIterable<? extends DasObject> level = getModel().getModelRoots();
    DasObject found = null;
    for (String name : path) {
      found = level.filter(o -> name.equals(o.getName())).first();
      if (found == null) return null;
      level = found.getDasChildren(null);
    }
    return found;
  }
}
