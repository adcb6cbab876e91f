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

    @Override
    public @NotNull String quoteIdentifier(@NotNull String name) {
      return name.matches("[A-Za-z_][A-Za-z0-9_$]*") ? name : "`" + name.replace("`", "``") + "`";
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
