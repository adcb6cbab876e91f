package com.intellij.database.dialects;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A database system's SQL as the program writes it: names, the current schema, the list of databases. */
public interface DatabaseDialectEx extends DatabaseDialect {
  /** The kind of object a session's current namespace is (a schema, or a database in MySQL-like systems). */
  default @NotNull ObjectKind getSearchPathObjectKind() {
    return ObjectKind.SCHEMA;
  }

  /** Whether names of objects may be qualified by their schema. */
  default boolean supportsQualificationBySchema() {
    return true;
  }

  /** The quote of identifiers. */
  default char getIdentifierQuote() {
    return '"';
  }

  /** PostgreSQL's and standard SQL's reserved words, which a name may be only when it is quoted. */
  Set<String> RESERVED_WORDS = Set.of(
    "all", "analyse", "analyze", "and", "any", "array", "as", "asc", "asymmetric", "authorization", "binary", "both", "case", "cast",
    "check", "collate", "collation", "column", "concurrently", "constraint", "create", "cross", "current_catalog", "current_date",
    "current_role", "current_schema", "current_time", "current_timestamp", "current_user", "default", "deferrable", "desc", "distinct",
    "do", "else", "end", "except", "false", "fetch", "for", "foreign", "freeze", "from", "full", "grant", "group", "having", "ilike", "in",
    "initially", "inner", "intersect", "into", "is", "isnull", "join", "lateral", "leading", "left", "like", "limit", "localtime",
    "localtimestamp", "natural", "not", "notnull", "null", "offset", "on", "only", "or", "order", "outer", "overlaps", "placing",
    "primary", "references", "returning", "right", "select", "session_user", "similar", "some", "symmetric", "system_user", "table",
    "tablesample", "then", "to", "trailing", "true", "union", "unique", "user", "using", "variadic", "verbose", "when", "where",
    "window", "with");

  /** The name quoted when it has to be (not a plain lower-case word, or a reserved word). */
  default @NotNull String quoteIdentifier(@NotNull String name) {
    if (name.matches("[a-z_][a-z0-9_$]*") && !RESERVED_WORDS.contains(name)) return name;
    String q = String.valueOf(getIdentifierQuote());
    return q + name.replace(q, q + q) + q;
  }

  /** The statement that makes the path the session's current one, or null when the system has none. */
  default @Nullable String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    ObjectPath namespace = current == null ? null : current.findParent(getSearchPathObjectKind(), false);
    return namespace == null ? null : "set schema " + quoteIdentifier(namespace.getName());
  }

  /** The databases of the server the connection is to. */
  default @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws SQLException {
    List<String> result = new ArrayList<>();
    try (ResultSet rs = connection.getRemoteConnection().getMetaData().getCatalogs()) {
      while (rs.next()) result.add(rs.getString(1));
    }
    return result;
  }
}
