package com.intellij.database.util;

import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.sql.SqlFileType;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.psi.SyntaxTraverser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** SQL helpers of the IDE side: the table a query reads, the columns of a result type, what a script does to schemas. */
public final class DbSqlUtil extends DbSqlUtilCore {
  private static final String NAME = "(\"[^\"]+\"|`[^`]+`|\\[[^]]+]|[\\w$]+)";
  private static final Pattern FROM_TABLE = Pattern.compile(
    "(?is)^\\s*select\\b.*?\\bfrom\\s+" + NAME + "(?:\\s*\\.\\s*" + NAME + ")?(?:\\s*\\.\\s*" + NAME + ")?");
  private static final Pattern MORE_TABLES = Pattern.compile(
    "(?is)^\\s*(?:(?:as\\s+)?(?!where\\b|order\\b|group\\b|limit\\b)[\\w$]+\\s*)?(?:,|\\b(?:join|inner|left|right|full|cross|natural|union)\\b)");
  private static final Pattern CREATE_OR_DROP_NAMESPACE = Pattern.compile(
    "(?is)^\\s*(create|drop)\\s+(schema|database)\\s+(?:if\\s+(?:not\\s+)?exists\\s+)?" + NAME);

  private DbSqlUtil() {
  }

  /** Whether the element stands in an SQL file rather than in a model read from the server. */
  public static boolean isSqlElement(@Nullable Object element) {
    Object delegate = element instanceof DbElement e ? e.getDelegate() : element;
    return delegate instanceof DasObject o && isSqlObject(o);
  }

  /** Whether the file is an SQL file by its type or extension, without looking inside. */
  public static boolean isSqlFileCoarse(@Nullable VirtualFile file) {
    if (file == null || file.isDirectory()) return false;
    if (file.getFileType() instanceof SqlFileType) return true;
    String ext = file.getExtension();
    return ext != null && (ext.equalsIgnoreCase("sql") || ext.equalsIgnoreCase("ddl"));
  }

  /** The columns of a result of the type, as a JDBC result set would describe them. */
  public static @NotNull List<DataConsumer.Column> createColumnsFromType(@NotNull Project project, @NotNull DatabaseDialectEx dialect,
                                                                        @Nullable SqlTableType type, @Nullable String catalog,
                                                                        @Nullable String schema, @Nullable String table) {
    List<DataConsumer.Column> res = new ArrayList<>();
    if (type == null) return res;
    for (int i = 0; i < type.getColumnCount(); i++) {
      DataType dataType = type.getColumnType(i);
      res.add(new DataConsumer.Column(i, type.getColumnName(i), jdbcType(dataType.getTypeName()), dataType.getTypeName(), null,
                                      dataType.getSize(), dataType.getScale(), catalog, schema, table));
    }
    return res;
  }

  /** The names of the result's columns, a repeated name numbered from its second use on ({@code id, id_2}). */
  public static @NotNull List<String> getUnambiguousColumnNames(@NotNull Project project, @Nullable DatabaseDialectEx dialect,
                                                               @NotNull SqlTableType type, @Nullable DasTable table) {
    Map<String, Integer> seen = new HashMap<>();
    List<String> res = new ArrayList<>();
    for (int i = 0; i < type.getColumnCount(); i++) {
      String name = type.getColumnName(i);
      int n = seen.merge(name.toLowerCase(Locale.ROOT), 1, Integer::sum);
      res.add(n == 1 ? name : name + "_" + n);
    }
    return res;
  }

  /** The tables the query's result comes from: the table of a plain select from one table, found by the search path. */
  public static @Nullable GridTablesModel getGridTablesModel(@NotNull Project project, @Nullable Language language,
                                                            @Nullable DbDataSource dataSource, @Nullable SearchPath searchPath,
                                                            @Nullable String query, @Nullable SqlTableType resultType,
                                                            @NotNull List<?> columns) {
    DasTable table = detectTable(dataSource, searchPath, query);
    return table == null ? null : new GridTablesModel(List.of(table));
  }

  /** The table a query's result comes from: the table of a plain select from one table, found by the search path. */
  public static @Nullable DasTable detectTable(@NotNull Project project, @Nullable Language language, @Nullable DbDataSource dataSource,
                                               @Nullable SearchPath searchPath, @Nullable String query, @Nullable SqlTableType resultType,
                                               @NotNull List<?> columns) {
    return detectTable(dataSource, searchPath, query);
  }

  static @Nullable DasTable detectTable(@Nullable DbDataSource dataSource, @Nullable SearchPath searchPath, @Nullable String query) {
    if (dataSource == null || query == null) return null;
    Matcher m = FROM_TABLE.matcher(query);
    if (!m.find() || MORE_TABLES.matcher(query.substring(m.end())).find()) return null;
    List<String> names = new ArrayList<>();
    for (int g = 1; g <= 3; g++) {
      if (m.group(g) != null) names.add(unquote(m.group(g)));
    }
    String tableName = names.get(names.size() - 1);
    List<String> qualifiers = names.subList(0, names.size() - 1);
    List<ObjectPath> namespaces = searchPath == null ? List.of() : searchPath.getElements();
    DasTable found = null;
    for (DasObject o : dataSource.getModel().traverser().traverse()) {
      if (!(o instanceof DasTable t) || !t.getName().equalsIgnoreCase(tableName) || !qualifiedBy(t, qualifiers)) continue;
      if (!qualifiers.isEmpty() || namespaces.isEmpty()) return t;
      ObjectPath parent = ObjectPaths.of(t.getDasParent());
      for (ObjectPath ns : namespaces) {
        if (ns.equals(parent) || parent != null && parent.getName().equals(ns.getName()) && parent.getKind() == ns.getKind()) return t;
      }
      if (found == null) found = t;
    }
    return namespaces.isEmpty() ? found : null;
  }

  private static boolean qualifiedBy(@NotNull DasObject object, @NotNull List<String> qualifiers) {
    DasObject parent = object.getDasParent();
    for (int i = qualifiers.size() - 1; i >= 0; i--) {
      if (parent == null || !parent.getName().equalsIgnoreCase(qualifiers.get(i))) return false;
      parent = parent.getDasParent();
    }
    return true;
  }

  /**
   * What the statements do to the data source's namespaces: a schema (or database) created is added to the scope of
   * the introspection, one dropped taken out. A schema is named in the database of the current namespace.
   */
  public static @NotNull IntrospectionScopeUpdater getScopeUpdater(@NotNull SyntaxTraverser<PsiElement> statements,
                                                                   @Nullable ObjectPath currentNamespace,
                                                                   @Nullable Object model) {
    IntrospectionScopeUpdater updater = new IntrospectionScopeUpdater();
    for (PsiElement statement : statements.traverse()) {
      String text = statement.getText();
      Matcher m = text == null ? null : CREATE_OR_DROP_NAMESPACE.matcher(text);
      if (m == null || !m.find()) continue;
      ObjectPath path = namespacePath(m.group(2).toLowerCase(Locale.ROOT), unquote(m.group(3)), currentNamespace);
      if (m.group(1).equalsIgnoreCase("create")) updater.toAdd(path);
      else updater.toRemove(path);
    }
    return updater;
  }

  private static @NotNull ObjectPath namespacePath(@NotNull String word, @NotNull String name, @Nullable ObjectPath current) {
    ObjectPath currentSchema = current == null ? null : current.findParent(ObjectKind.SCHEMA, false);
    // where schemas stand right under the root (MySQL-like), a database is a schema
    if (currentSchema != null && (currentSchema.getParent() == null || word.equals("schema"))) {
      return ObjectPath.create(name, ObjectKind.SCHEMA, false, null, currentSchema.getParent());
    }
    return word.equals("schema") && current != null && current.getKind() == ObjectKind.DATABASE
           ? ObjectPath.create(name, ObjectKind.SCHEMA, false, null, current)
           : ObjectPath.create(name, word.equals("schema") ? ObjectKind.SCHEMA : ObjectKind.DATABASE);
  }

  private static @NotNull String unquote(@NotNull String name) {
    if (name.length() >= 2 && "\"`[".indexOf(name.charAt(0)) >= 0) return name.substring(1, name.length() - 1);
    return name;
  }

  /** The JDBC type (java.sql.Types) of a type name. */
  static int jdbcType(@Nullable String typeName) {
    String t = StringUtil.notNullize(typeName).toLowerCase(Locale.ROOT);
    if (t.endsWith("[]") || t.startsWith("_")) return Types.ARRAY;
    return switch (t) {
      case "bool", "boolean" -> Types.BOOLEAN;
      case "bit" -> Types.BIT;
      case "tinyint" -> Types.TINYINT;
      case "smallint", "int2", "smallserial" -> Types.SMALLINT;
      case "int", "integer", "int4", "mediumint", "serial" -> Types.INTEGER;
      case "bigint", "int8", "bigserial" -> Types.BIGINT;
      case "real", "float4" -> Types.REAL;
      case "float" -> Types.FLOAT;
      case "double", "double precision", "float8" -> Types.DOUBLE;
      case "numeric", "decimal", "number" -> Types.NUMERIC;
      case "char", "character", "bpchar" -> Types.CHAR;
      case "nchar" -> Types.NCHAR;
      case "varchar", "character varying", "varchar2", "nvarchar", "tinytext", "mediumtext" -> Types.VARCHAR;
      case "text", "longtext", "clob" -> Types.LONGVARCHAR;
      case "date" -> Types.DATE;
      case "time", "time without time zone" -> Types.TIME;
      case "timetz", "time with time zone" -> Types.TIME_WITH_TIMEZONE;
      case "timestamp", "datetime", "timestamp without time zone" -> Types.TIMESTAMP;
      case "timestamptz", "timestamp with time zone" -> Types.TIMESTAMP_WITH_TIMEZONE;
      case "binary" -> Types.BINARY;
      case "varbinary", "bytea" -> Types.VARBINARY;
      case "blob", "longblob", "mediumblob", "tinyblob" -> Types.BLOB;
      default -> Types.OTHER;
    };
  }
}
