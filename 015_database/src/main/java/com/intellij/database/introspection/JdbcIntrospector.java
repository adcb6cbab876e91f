package com.intellij.database.introspection;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicMultiLevelRoot;
import com.intellij.database.model.basic.BasicMultiLevelSchema;
import com.intellij.database.model.jdbc.JdbcModel;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.database.model.properties.Level;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Builds the model of a data source from JDBC metadata: the databases (the current one where the server has catalogs and
 * schemas, as PostgreSQL), the schemas (MariaDB's databases), their tables, views and routines, the tables' columns, keys,
 * foreign keys and indices. System schemas are left out.
 */
public final class JdbcIntrospector {
  private static final Set<String> SYSTEM_SCHEMAS =
    Set.of("information_schema", "pg_catalog", "pg_toast", "performance_schema", "mysql", "sys");

  private JdbcIntrospector() {
  }

  public static @NotNull JdbcModel introspect(@NotNull DatabaseConnectionCore connection) throws SQLException {
    return introspect(connection, null, null);
  }

  /**
   * Reads the model, each schema at its level: the level set on it in the model before, else the one set on that model's root, else
   * the data source's, else everything. Level 1 reads the names of the objects only (no columns, keys or indices).
   */
  public static @NotNull JdbcModel introspect(@NotNull DatabaseConnectionCore connection, @Nullable DasModel before,
                                              @Nullable Level dataSourceLevel) throws SQLException {
    Connection jdbc = connection.getRemoteConnection().getJdbcConnection();
    DatabaseMetaData md = jdbc.getMetaData();
    Dbms dbms = connection.getDbms();
    JdbcModel model = new JdbcModel(dbms, connection.getConnectionPoint().getDataSource().getVersion());
    JdbcModel.Root root = model.getRoot();
    BasicMultiLevelRoot rootBefore = before instanceof BasicModel m && m.getRoot() instanceof BasicMultiLevelRoot r ? r : null;
    Level defaultLevel = rootBefore != null && rootBefore.getExplicitIntrospectionLevel() != null ? rootBefore.getExplicitIntrospectionLevel()
                         : dataSourceLevel != null ? dataSourceLevel : Level.L3;
    root.introspected(rootBefore, defaultLevel);
    if (md.supportsSchemasInTableDefinitions()) {
      String catalog = jdbc.getCatalog();
      String currentSchema = jdbc.getSchema();
      JdbcModel.Database database = root.addDatabase(catalog == null ? "" : catalog, true);
      List<String> schemas = new ArrayList<>();
      try (ResultSet rs = md.getSchemas(catalog, null)) {
        while (rs.next()) schemas.add(rs.getString("TABLE_SCHEM"));
      }
      for (String name : schemas) {
        if (isSystem(name)) continue;
        fill(md, database.addSchema(name, name.equals(currentSchema)), catalog, name, rootBefore, defaultLevel);
      }
    }
    else {
      String current = jdbc.getCatalog();
      List<String> catalogs = new ArrayList<>();
      try (ResultSet rs = md.getCatalogs()) {
        while (rs.next()) catalogs.add(rs.getString("TABLE_CAT"));
      }
      for (String name : catalogs) {
        if (isSystem(name)) continue;
        fill(md, root.addSchema(name, name.equals(current)), name, null, rootBefore, defaultLevel);
      }
    }
    return model;
  }

  private static boolean isSystem(@NotNull String schema) {
    return SYSTEM_SCHEMAS.contains(schema.toLowerCase(java.util.Locale.ROOT)) || schema.startsWith("pg_toast") || schema.startsWith("pg_temp");
  }

  private static void fill(DatabaseMetaData md, JdbcModel.Schema schema, @Nullable String catalog, @Nullable String schemaName,
                           @Nullable BasicMultiLevelRoot rootBefore, @NotNull Level defaultLevel) throws SQLException {
    BasicMultiLevelSchema areaBefore = rootBefore == null ? null : JBIterable.<BasicElement>from(rootBefore.getChildren())
      .flatMap(e -> e instanceof BasicMultiLevelSchema ? JBIterable.of(e) : JBIterable.<BasicElement>from(e.getChildren()))
      .filter(BasicMultiLevelSchema.class)
      .find(o -> o.getName().equals(schema.getName()) && o.getParent().getName().equals(schema.getParent().getName()));
    Level level = areaBefore != null && areaBefore.getExplicitIntrospectionLevel() != null ? areaBefore.getExplicitIntrospectionLevel() : defaultLevel;
    schema.introspected(areaBefore, level);
    Map<String, JdbcModel.TableOrView> tables = new LinkedHashMap<>();
    try (ResultSet rs = md.getTables(catalog, schemaName, "%", new String[]{"TABLE", "VIEW", "BASE TABLE", "SYSTEM VIEW", "MATERIALIZED VIEW"})) {
      while (rs.next()) {
        String name = rs.getString("TABLE_NAME");
        String type = rs.getString("TABLE_TYPE");
        boolean view = type != null && type.contains("VIEW");
        JdbcModel.TableOrView t = view ? schema.addView(name, type.startsWith("SYSTEM")) : schema.addTable(name, false);
        t.setComment(rs.getString("REMARKS"));
        tables.put(name, t);
        if (level == Level.L1) t.setEffectiveDetailsLevel(Level.L1);
      }
    }
    if (level == Level.L1) {
      fillRoutines(md, schema, catalog, schemaName);
      return;
    }
    Map<String, String> fullTypes = fullTypes(md, schemaName != null ? schemaName : catalog);
    try (ResultSet rs = md.getColumns(catalog, schemaName, "%", "%")) {
      while (rs.next()) {
        JdbcModel.TableOrView t = tables.get(rs.getString("TABLE_NAME"));
        if (t == null) continue;
        String type = fullTypes.getOrDefault(rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"));
        int size = rs.getInt("COLUMN_SIZE");
        String lower = type == null ? "" : type.toLowerCase(java.util.Locale.ROOT);
        if (!lower.contains("(") && (lower.contains("char") || lower.equals("numeric") || lower.equals("decimal")) && size > 0 && size < Integer.MAX_VALUE) {
          int scale = rs.getInt("DECIMAL_DIGITS");
          type += "(" + size + (scale > 0 ? "," + scale : "") + ")";
        }
        JdbcModel.Column c = t.addColumn(rs.getString("COLUMN_NAME"), type == null ? "" : type,
                                         rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls, rs.getString("COLUMN_DEF"),
                                         (short)rs.getInt("ORDINAL_POSITION"));
        c.setComment(rs.getString("REMARKS"));
        c.setAutoIncrement("YES".equals(rs.getString("IS_AUTOINCREMENT")));
      }
    }
    for (JdbcModel.TableOrView t : tables.values()) {
      if (t instanceof JdbcModel.Table table) fillTable(md, table, catalog, schemaName);
    }
    fillChecks(md, tables, schemaName != null ? schemaName : catalog);
    fillViewUses(md, tables, schemaName != null ? schemaName : catalog);
    fillViewSources(md, tables, schemaName != null ? schemaName : catalog);
    fillRoutines(md, schema, catalog, schemaName);
    schema.setLastIntrospectionLocalTimestamp(java.time.LocalDateTime.now());
  }

  private static void fillTable(DatabaseMetaData md, JdbcModel.Table table, @Nullable String catalog, @Nullable String schemaName)
    throws SQLException {
    String tableName = table.getName();
    TreeMap<Short, String> pk = new TreeMap<>();
    String pkName = null;
    try (ResultSet rs = md.getPrimaryKeys(catalog, schemaName, tableName)) {
      while (rs.next()) {
        pk.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
        pkName = rs.getString("PK_NAME");
      }
    }
    if (!pk.isEmpty()) table.addKey(pkName == null || pkName.isEmpty() ? tableName + "_pk" : pkName, new ArrayList<>(pk.values()), true);

    Map<String, String[]> fkRefs = new LinkedHashMap<>();
    Map<String, List<String>> fkColumns = new LinkedHashMap<>();
    Map<String, List<String>> fkRefColumns = new LinkedHashMap<>();
    Map<String, String[]> fkRules = new LinkedHashMap<>();
    Dbms dbms = table.getModel().getRoot().getDbms();
    try (ResultSet rs = md.getImportedKeys(catalog, schemaName, tableName)) {
      while (rs.next()) {
        String name = rs.getString("FK_NAME");
        String refSchema = rs.getString("PKTABLE_SCHEM");
        fkRefs.putIfAbsent(name, new String[]{refSchema != null ? refSchema : rs.getString("PKTABLE_CAT"), rs.getString("PKTABLE_NAME")});
        fkColumns.computeIfAbsent(name, k -> new ArrayList<>()).add(rs.getString("FKCOLUMN_NAME"));
        fkRefColumns.computeIfAbsent(name, k -> new ArrayList<>()).add(rs.getString("PKCOLUMN_NAME"));
        fkRules.put(name, new String[]{rule(rs.getShort("DELETE_RULE"), dbms), rule(rs.getShort("UPDATE_RULE"), dbms)});
      }
    }
    fkRefs.forEach((name, ref) -> table.addForeignKey(name, fkColumns.get(name), ref[0], ref[1], fkRefColumns.get(name))
      .setRules(fkRules.get(name)[0], fkRules.get(name)[1]));

    Map<String, List<String>> indexColumns = new LinkedHashMap<>();
    Map<String, Boolean> unique = new LinkedHashMap<>();
    Map<String, Set<String>> descending = new LinkedHashMap<>();
    try (ResultSet rs = md.getIndexInfo(catalog, schemaName, tableName, false, true)) {
      while (rs.next()) {
        String name = rs.getString("INDEX_NAME");
        String column = rs.getString("COLUMN_NAME");
        if (name == null || column == null) continue;
        indexColumns.computeIfAbsent(name, k -> new ArrayList<>()).add(column);
        unique.put(name, !rs.getBoolean("NON_UNIQUE"));
        if ("D".equals(rs.getString("ASC_OR_DESC"))) descending.computeIfAbsent(name, k -> new java.util.HashSet<>()).add(column);
      }
    }
    indexColumns.forEach((name, columns) -> table.addIndex(name, columns, unique.get(name)).setReverseColNames(descending.getOrDefault(name, Set.of())));
  }

  /**
   * MySQL's and MariaDB's types of the columns whose driver's type name leaves out what the type is: an enum's or a set's values, the
   * fractional seconds of a time, the bits of a bit string (the information schema's column type); none on other servers.
   */
  private static Map<String, String> fullTypes(DatabaseMetaData md, @Nullable String schema) throws SQLException {
    Map<String, String> types = new java.util.HashMap<>();
    String product = md.getDatabaseProductName().toLowerCase(java.util.Locale.ROOT);
    if (!product.contains("mariadb") && !product.contains("mysql")) return types;
    try (java.sql.PreparedStatement statement = md.getConnection().prepareStatement(
      "SELECT TABLE_NAME, COLUMN_NAME, COLUMN_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = ? AND " +
      "(DATA_TYPE IN ('enum', 'set') OR DATA_TYPE IN ('datetime', 'timestamp', 'time', 'bit') AND COLUMN_TYPE LIKE '%(%')")) {
      statement.setString(1, schema);
      try (ResultSet rs = statement.executeQuery()) {
        while (rs.next()) types.put(rs.getString(1) + "." + rs.getString(2), rs.getString(3));
      }
    }
    return types;
  }

  /** The tables' check constraints, which JDBC's metadata doesn't give: PostgreSQL's catalog, MariaDB's information schema (none of others). */
  private static void fillChecks(DatabaseMetaData md, Map<String, JdbcModel.TableOrView> tables, @Nullable String schema) throws SQLException {
    String product = md.getDatabaseProductName().toLowerCase(java.util.Locale.ROOT);
    if (!product.contains("postgres") && !product.contains("mariadb")) return;
    String sql = product.contains("postgres")
                 ? "SELECT c.relname, k.conname, substring(pg_get_constraintdef(k.oid) from '^CHECK \\((.*)\\)$') FROM pg_constraint k " +
                   "JOIN pg_class c ON c.oid = k.conrelid JOIN pg_namespace n ON n.oid = c.relnamespace WHERE k.contype = 'c' AND n.nspname = ? ORDER BY k.oid"
                 : "SELECT TABLE_NAME, CONSTRAINT_NAME, CHECK_CLAUSE FROM information_schema.CHECK_CONSTRAINTS WHERE CONSTRAINT_SCHEMA = ?";
    try (java.sql.PreparedStatement statement = md.getConnection().prepareStatement(sql)) {
      statement.setString(1, schema);
      try (ResultSet rs = statement.executeQuery()) {
        while (rs.next()) {
          if (tables.get(rs.getString(1)) instanceof JdbcModel.Table table && rs.getString(3) != null) table.addCheck(rs.getString(2), rs.getString(3));
        }
      }
    }
  }

  /**
   * The tables and views of the schema each view reads, which JDBC's metadata doesn't give: PostgreSQL's view_table_usage;
   * MariaDB keeps a view's query with its tables written `schema`.`table`.
   */
  private static void fillViewUses(DatabaseMetaData md, Map<String, JdbcModel.TableOrView> tables, @Nullable String schema) throws SQLException {
    String product = md.getDatabaseProductName().toLowerCase(java.util.Locale.ROOT);
    boolean postgres = product.contains("postgres");
    if (!postgres && !product.contains("mariadb") || !ContainerUtil.exists(tables.values(), t -> t instanceof JdbcModel.View)) return;
    String sql = postgres ? "SELECT view_name, table_name FROM information_schema.view_table_usage WHERE view_schema = ? AND table_schema = view_schema"
                          : "SELECT TABLE_NAME, VIEW_DEFINITION FROM information_schema.VIEWS WHERE TABLE_SCHEMA = ?";
    try (java.sql.PreparedStatement statement = md.getConnection().prepareStatement(sql)) {
      statement.setString(1, schema);
      try (ResultSet rs = statement.executeQuery()) {
        while (rs.next()) {
          if (!(tables.get(rs.getString(1)) instanceof JdbcModel.View view)) continue;
          String text = rs.getString(2);
          for (String name : tables.keySet()) {
            if (postgres ? name.equals(text) : text != null && text.contains("`" + schema + "`.`" + name + "`")) view.addUse(name);
          }
        }
      }
    }
  }

  /** The statement that creates each view of the schema, from the query its server keeps (information_schema.views on both servers). */
  private static void fillViewSources(DatabaseMetaData md, Map<String, JdbcModel.TableOrView> tables, @Nullable String schema) throws SQLException {
    String product = md.getDatabaseProductName().toLowerCase(java.util.Locale.ROOT);
    if (!product.contains("postgres") && !product.contains("mariadb") || !ContainerUtil.exists(tables.values(), t -> t instanceof JdbcModel.View)) return;
    DatabaseDialectEx dialect = DatabaseDialects.forDbms(product.contains("postgres") ? Dbms.POSTGRES : Dbms.MARIA);
    try (java.sql.PreparedStatement statement = md.getConnection().prepareStatement("SELECT table_name, view_definition FROM information_schema.views WHERE table_schema = ?")) {
      statement.setString(1, schema);
      try (ResultSet rs = statement.executeQuery()) {
        while (rs.next()) {
          if (tables.get(rs.getString(1)) instanceof JdbcModel.View view && rs.getString(2) != null) {
            view.setSourceText("create view " + dialect.quoteIdentifier(schema) + "." + dialect.quoteIdentifier(view.getName()) + " as\n" + com.intellij.openapi.util.text.StringUtil.trimEnd(rs.getString(2).strip(), ";"));
          }
        }
      }
    }
  }

  /** A foreign key's rule as DDL writes it; null for the server's default: no action (on MariaDB and MySQL, restrict too). */
  private static @Nullable String rule(short rule, @NotNull Dbms dbms) {
    return switch (rule) {
      case DatabaseMetaData.importedKeyCascade -> "cascade";
      case DatabaseMetaData.importedKeySetNull -> "set null";
      case DatabaseMetaData.importedKeySetDefault -> "set default";
      case DatabaseMetaData.importedKeyRestrict -> dbms.isMysql() ? null : "restrict";
      default -> null;
    };
  }

  private static void fillRoutines(DatabaseMetaData md, JdbcModel.Schema schema, @Nullable String catalog, @Nullable String schemaName)
    throws SQLException {
    Set<String> seen = new java.util.HashSet<>();
    try (ResultSet rs = md.getFunctions(catalog, schemaName, "%")) {
      while (rs.next()) {
        String name = rs.getString("FUNCTION_NAME");
        if (seen.add(name)) schema.addRoutine(name, true).setComment(rs.getString("REMARKS"));
      }
    }
    try (ResultSet rs = md.getProcedures(catalog, schemaName, "%")) {
      while (rs.next()) {
        String name = rs.getString("PROCEDURE_NAME");
        if (seen.add(name)) schema.addRoutine(name, false).setComment(rs.getString("REMARKS"));
      }
    }
  }
}
