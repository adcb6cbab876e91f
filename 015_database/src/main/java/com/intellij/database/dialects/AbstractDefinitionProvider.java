package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.psi.DbElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * The server's definitions of objects, one query an object: MySQL's and MariaDB's SHOW CREATE of tables, views and routines;
 * PostgreSQL's definitions of views and routines (it has none of tables).
 */
public abstract class AbstractDefinitionProvider implements DefinitionProvider {
  private final Set<ObjectKind> myKinds;

  protected AbstractDefinitionProvider(@NotNull Set<ObjectKind> kinds) {
    myKinds = kinds;
  }

  /** The provider of the data source's DBMS, or null when its server gives no definitions. */
  public static @Nullable DefinitionProvider find(@NotNull LocalDataSource dataSource) {
    Dbms dbms = dataSource.getDbms();
    if (Dbms.MYSQL_LIKE.contains(dbms)) return new MySql();
    if (dbms == Dbms.POSTGRES) return new Postgres();
    return null;
  }

  @Override
  public boolean isSupported(@NotNull DbElement element) {
    return element.getDelegate() instanceof BasicElement e && e.getSchema() != null && myKinds.contains(e.getKind());
  }

  @Override
  public void load(@NotNull List<? extends DbElement> elements, @NotNull DatabaseConnection connection, @NotNull StringBuilder out) {
    Connection jdbc = connection.getRemoteConnection().getJdbcConnection();
    for (DbElement element : elements) {
      if (!isSupported(element)) continue;
      String definition;
      try {
        definition = definition(jdbc, (BasicElement)element.getDelegate());
      }
      catch (SQLException e) {
        throw new IllegalStateException(e.getMessage(), e);
      }
      if (definition == null) continue;
      if (!out.isEmpty()) out.append("\n\n");
      out.append(definition.strip()).append(definition.strip().endsWith(";") ? "" : ";");
    }
  }

  protected abstract @Nullable String definition(@NotNull Connection connection, @NotNull BasicElement element) throws SQLException;

  private static @Nullable String first(@NotNull PreparedStatement statement, int column) throws SQLException {
    try (statement; ResultSet rs = statement.executeQuery()) {
      return rs.next() ? rs.getString(column) : null;
    }
  }

  private static final class MySql extends AbstractDefinitionProvider {
    MySql() {
      super(Set.of(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE));
    }

    @Override
    protected @Nullable String definition(@NotNull Connection connection, @NotNull BasicElement element) throws SQLException {
      DatabaseDialectEx dialect = DatabaseDialects.forDbms(Dbms.MARIA);
      String kind = element instanceof BasicRoutine r ? r.isFunction() ? "function" : "procedure" : element.getKind() == ObjectKind.VIEW ? "view" : "table";
      String name = dialect.quoteIdentifier(element.getSchema().getName()) + "." + dialect.quoteIdentifier(element.getName());
      // SHOW CREATE gives the name, then the definition; a routine's comes third (after its SQL mode)
      return first(connection.prepareStatement("show create " + kind + " " + name), element instanceof BasicRoutine ? 3 : 2);
    }
  }

  private static final class Postgres extends AbstractDefinitionProvider {
    Postgres() {
      super(Set.of(ObjectKind.VIEW, ObjectKind.ROUTINE));
    }

    @Override
    protected @Nullable String definition(@NotNull Connection connection, @NotNull BasicElement element) throws SQLException {
      BasicSchema schema = element.getSchema();
      PreparedStatement statement;
      if (element instanceof BasicRoutine) {
        statement = connection.prepareStatement("select pg_get_functiondef(p.oid) from pg_proc p join pg_namespace n on n.oid = p.pronamespace " +
                                                "where n.nspname = ? and p.proname = ? order by p.oid");
      }
      else {
        statement = connection.prepareStatement("select 'create view ' || quote_ident(n.nspname) || '.' || quote_ident(c.relname) || ' as\n' || " +
                                                "pg_get_viewdef(c.oid, true) from pg_class c join pg_namespace n on n.oid = c.relnamespace " +
                                                "where n.nspname = ? and c.relname = ?");
      }
      statement.setString(1, schema.getName());
      statement.setString(2, element.getName());
      return first(statement, 1);
    }
  }
}
