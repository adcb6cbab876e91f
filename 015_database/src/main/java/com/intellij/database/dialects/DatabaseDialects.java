package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The dialects of the database systems the program knows, and the generic one of the others. */
public final class DatabaseDialects {
  private static final DatabaseDialectEx GENERIC = new Generic();

  private DatabaseDialects() {
  }

  public static @NotNull DatabaseDialectEx getGenericDialect() {
    return GENERIC;
  }

  /** The dialect of the database system: its own, else the generic one. */
  public static @NotNull DatabaseDialectEx forDbms(@NotNull Dbms dbms) {
    return DatabaseDialect.EP.forDbms(dbms) instanceof DatabaseDialectEx d ? d : GENERIC;
  }

  /** Standard SQL. */
  public static class Generic implements DatabaseDialectEx {
    @Override
    public @NotNull Dbms getDbms() {
      return Dbms.UNKNOWN;
    }
  }

  /** PostgreSQL: the current schema is the first one of the search path; databases are listed from pg_database. */
  public static final class Postgres extends Generic {
    @Override
    public @NotNull Dbms getDbms() {
      return Dbms.POSTGRES;
    }

    @Override
    public @Nullable String sqlSetSearchPath(@NotNull SearchPath path) {
      List<String> schemas = new ArrayList<>();
      for (ObjectPath p : path.getElements()) {
        ObjectPath schema = p.findParent(ObjectKind.SCHEMA, false);
        if (schema != null) schemas.add(quoteIdentifier(schema.getName()));
      }
      return schemas.isEmpty() ? null : "set search_path = " + String.join(", ", schemas);
    }

    @Override
    public @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws SQLException {
      List<String> result = new ArrayList<>();
      try (Statement st = connection.getRemoteConnection().getJdbcConnection().createStatement();
           ResultSet rs = st.executeQuery("select datname from pg_catalog.pg_database where not datistemplate order by datname")) {
        while (rs.next()) result.add(rs.getString(1));
      }
      return result;
    }
  }

  /** MySQL and MariaDB: schemas are databases, names are quoted with back quotes. */
  public static final class MySql extends Generic {
    private final Dbms myDbms;

    public MySql() {
      this(Dbms.MARIA);
    }

    MySql(@NotNull Dbms dbms) {
      myDbms = dbms;
    }

    @Override
    public @NotNull Dbms getDbms() {
      return myDbms;
    }

    @Override
    public char getIdentifierQuote() {
      return '`';
    }

    /** MySQL's and MariaDB's reserved words, which a name may be only when it is quoted. */
    private static final Set<String> RESERVED_WORDS = Set.of(
      "accessible", "add", "all", "alter", "analyze", "and", "as", "asc", "asensitive", "before", "between", "bigint", "binary", "blob",
      "both", "by", "call", "cascade", "case", "change", "char", "character", "check", "collate", "column", "condition", "constraint",
      "continue", "convert", "create", "cross", "current_date", "current_role", "current_time", "current_timestamp", "current_user",
      "cursor", "database", "databases", "day_hour", "day_microsecond", "day_minute", "day_second", "dec", "decimal", "declare",
      "default", "delayed", "delete", "desc", "describe", "deterministic", "distinct", "distinctrow", "div", "double", "drop", "dual",
      "each", "else", "elseif", "enclosed", "escaped", "except", "exists", "exit", "explain", "false", "fetch", "float", "float4",
      "float8", "for", "force", "foreign", "from", "fulltext", "generated", "get", "grant", "group", "having", "high_priority",
      "hour_microsecond", "hour_minute", "hour_second", "if", "ignore", "in", "index", "infile", "inner", "inout", "insensitive",
      "insert", "int", "int1", "int2", "int3", "int4", "int8", "integer", "intersect", "interval", "into", "is", "iterate", "join", "key",
      "keys", "kill", "leading", "leave", "left", "like", "limit", "linear", "lines", "load", "localtime", "localtimestamp", "lock",
      "long", "longblob", "longtext", "loop", "low_priority", "match", "maxvalue", "mediumblob", "mediumint", "mediumtext",
      "middleint", "minute_microsecond", "minute_second", "mod", "modifies", "natural", "not", "no_write_to_binlog", "null",
      "numeric", "offset", "on", "optimize", "option", "optionally", "or", "order", "out", "outer", "outfile", "over", "partition",
      "precision", "primary", "procedure", "purge", "range", "read", "reads", "read_write", "real", "recursive", "references",
      "regexp", "release", "rename", "repeat", "replace", "require", "resignal", "restrict", "return", "returning", "revoke", "right",
      "rlike", "row_number", "rows", "schema", "schemas", "second_microsecond", "select", "sensitive", "separator", "set", "show",
      "signal", "smallint", "spatial", "specific", "sql", "sqlexception", "sqlstate", "sqlwarning", "sql_big_result",
      "sql_calc_found_rows", "sql_small_result", "ssl", "starting", "stored", "straight_join", "table", "terminated", "then",
      "tinyblob", "tinyint", "tinytext", "to", "trailing", "trigger", "true", "undo", "union", "unique", "unlock", "unsigned",
      "update", "usage", "use", "using", "utc_date", "utc_time", "utc_timestamp", "values", "varbinary", "varchar", "varcharacter",
      "varying", "virtual", "when", "where", "while", "window", "with", "write", "xor", "year_month", "zerofill");

    @Override
    public @NotNull String quoteIdentifier(@NotNull String name) {
      return name.matches("[A-Za-z_][A-Za-z0-9_$]*") && !RESERVED_WORDS.contains(name.toLowerCase(java.util.Locale.ROOT))
             ? name : "`" + name.replace("`", "``") + "`";
    }

    @Override
    public @Nullable String sqlSetSearchPath(@NotNull SearchPath path) {
      ObjectPath current = path.getCurrent();
      ObjectPath schema = current == null ? null : current.findParent(ObjectKind.SCHEMA, false);
      if (schema == null && current != null) schema = current.findParent(ObjectKind.DATABASE, false);
      return schema == null ? null : "use " + quoteIdentifier(schema.getName());
    }
  }
}
