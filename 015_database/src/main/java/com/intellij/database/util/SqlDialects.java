package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The SQL dialects: one a DBMS, the generic one for an unknown DBMS. */
public final class SqlDialects {
  private SqlDialects() {
  }

  public static @NotNull SqlLanguageDialect getGenericDialect() {
    return SqlLanguageDialect.EP.forDbms(Dbms.UNKNOWN);
  }

  public static boolean isGenericDialect(@Nullable SqlLanguageDialect dialect) {
    return dialect == null || dialect.getDbms() == Dbms.UNKNOWN;
  }

  /** The dialects of all known DBMS, the generic one first. */
  public static @NotNull List<SqlLanguageDialect> getSqlDialects() {
    List<SqlLanguageDialect> res = new ArrayList<>();
    res.add(getGenericDialect());
    for (Dbms dbms : Dbms.allValues()) {
      if (dbms != Dbms.UNKNOWN) res.add(SqlLanguageDialect.EP.forDbms(dbms));
    }
    return res;
  }

  /** The dialects offered for a choice of language: every dialect (none is a sub-dialect of another here). */
  public static @NotNull List<SqlLanguageDialect> getTopLevelSqlDialects() {
    return getSqlDialects();
  }

  /** The dialect of an id: its language id, or the name of its DBMS as drivers give it ("PostgreSQL"). */
  public static @Nullable SqlLanguageDialect findDialectById(@Nullable String id) {
    if (id == null) return null;
    for (SqlLanguageDialect dialect : getSqlDialects()) {
      Dbms dbms = dialect.getDbms();
      if (id.equals(dialect.getID()) || id.equalsIgnoreCase(dbms.getName()) || id.equalsIgnoreCase(dbms.getDisplayName())) return dialect;
    }
    return null;
  }

  /** Makes sure every dialect exists before they are listed. */
  public static void ensureSqlDialectsLoaded() {
    getSqlDialects();
  }
}
