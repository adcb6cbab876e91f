package com.intellij.database.console;

import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.Dbms;
import com.intellij.database.datagrid.RowSortOrder;
import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.ZoneId;
import java.util.Collection;

/** What sessions of a database system do beyond plain JDBC: whether a connection is encrypted, which time zones it accepts. */
public class ExecutionEnvironmentHelper {
  public static final DbmsExtension<ExecutionEnvironmentHelper> EP = new DbmsExtension<>("com.intellij.database.executionEnvironmentHelper");

  /** Whether the connection is encrypted: YES, NO, or UNSURE when the server cannot tell. */
  public @NotNull ThreeState getSslState(@NotNull DatabaseConnection connection) {
    Dbms dbms = connection.getDbms();
    String query = Dbms.POSTGRES_LIKE.contains(dbms) ? "select ssl from pg_catalog.pg_stat_ssl where pid = pg_backend_pid()"
                   : Dbms.MYSQL_LIKE.contains(dbms) ? "show session status like 'Ssl_cipher'"
                   : null;
    if (query == null) return ThreeState.UNSURE;
    try (Statement st = connection.getRemoteConnection().getJdbcConnection().createStatement();
         ResultSet rs = st.executeQuery(query)) {
      if (!rs.next()) return ThreeState.UNSURE;
      if (Dbms.POSTGRES_LIKE.contains(dbms)) return rs.getBoolean(1) ? ThreeState.YES : ThreeState.NO;
      String cipher = rs.getString(2);
      return cipher == null || cipher.isEmpty() ? ThreeState.NO : ThreeState.YES;
    }
    catch (SQLException e) {
      return ThreeState.UNSURE;
    }
  }

  /** The query that evaluates an expression (its text, as the console has it): a select of its value. */
  public @NotNull String getQuery(@NotNull String text, @NotNull com.intellij.sql.psi.SqlElement expression) {
    return "select " + text;
  }

  /** The items of an ORDER BY text (the file's text): each one's column name (unquoted) and direction (ASC unless DESC). */
  public @NotNull java.util.List<OrderByElement> getOrderByElements(@NotNull com.intellij.psi.PsiFile file) {
    java.util.List<OrderByElement> result = new java.util.ArrayList<>();
    for (String item : file.getText().split(",")) {
      String[] words = item.trim().split("\\s+");
      if (words[0].isEmpty()) continue;
      boolean desc = words.length > 1 && words[1].equalsIgnoreCase("desc");
      result.add(new OrderByElement(words[0].replaceAll("^[\"`\\[]|[\"`\\]]$", ""), desc ? RowSortOrder.Type.DESC : RowSortOrder.Type.ASC));
    }
    return result;
  }

  /** An item of an ORDER BY: a column and its direction. */
  public static final class OrderByElement {
    private final String myColumn;
    private final RowSortOrder.Type myOrder;

    public OrderByElement(@NotNull String column, @NotNull RowSortOrder.Type order) {
      myColumn = column;
      myOrder = order;
    }

    public @NotNull String getColumn() {
      return myColumn;
    }

    public @NotNull RowSortOrder.Type getOrder() {
      return myOrder;
    }
  }

  public @NotNull TimeZoneManager getTimeZoneManager() {
    return TimeZoneManager.JAVA;
  }

  /** The time zones a session may be given. */
  public interface TimeZoneManager {
    /** The zones of Java, which the drivers pass to the servers. */
    TimeZoneManager JAVA = ZoneId::getAvailableZoneIds;

    @NotNull Collection<String> getAvailableTimeZones();

    /** Whether the session's time zone can be set at all. */
    default boolean canChange() {
      return true;
    }
  }
}
