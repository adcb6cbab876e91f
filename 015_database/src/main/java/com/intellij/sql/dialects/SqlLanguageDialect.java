// Stand-in for the SQL language plugin (it needs the database core's types, so it lives in this part): SQL dialects by DBMS.
package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.sql.psi.SqlLanguage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SQL of one DBMS; one dialect a DBMS, made on first use. */
public class SqlLanguageDialect extends SqlLanguage {
  /** The dialects by DBMS. */
  public static final Registry EP = new Registry();

  private final Dbms myDbms;

  protected SqlLanguageDialect(Dbms dbms) {
    super("SQL:" + dbms.getName());
    myDbms = dbms;
  }

  public Dbms getDbms() {
    return myDbms;
  }

  /** Whether the object's name can qualify the names of its children in SQL (a database or a schema can). */
  public boolean canBeQualifier(@org.jetbrains.annotations.NotNull com.intellij.database.model.DasObject object) {
    return com.intellij.database.model.ObjectKind.getDatabaseKinds().contains(object.getKind());
  }

  @Override
  public String getDisplayName() {
    return myDbms.getDisplayName();
  }

  /** The icon of its database system. */
  public javax.swing.Icon getIcon() {
    return myDbms.getIcon();
  }

  /** Finds the dialect of a DBMS. */
  public static final class Registry {
    private final Map<Dbms, SqlLanguageDialect> myDialects = new ConcurrentHashMap<>();

    private Registry() {
    }

    public SqlLanguageDialect forDbms(Dbms dbms) {
      return myDialects.computeIfAbsent(dbms == null ? Dbms.UNKNOWN : dbms, SqlLanguageDialect::new);
    }
  }
}
