package com.intellij.database.introspection;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DescriptionOptions;
import com.intellij.database.model.ModelDescribingKt;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.jdbc.JdbcModel;
import com.intellij.database.util.BasicPaths;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Set;

/** The introspectors of the DBMSs: every data source is introspected from its JDBC metadata here. */
public final class DBIntrospectorFactory {
  private DBIntrospectorFactory() {
  }

  /** Whether the objects of the DBMS can be checked for changes made on the server since they were introspected. */
  public static boolean isOutdatedCheckSupported(@NotNull Dbms dbms, boolean useJdbcIntrospector, @Nullable Object options) {
    return false;
  }

  /**
   * The introspector of the data source: JDBC metadata. Its diagnostic tells the server, the driver and the connection's user and
   * schema, then each element's path and what an introspection of the server finds there now, described as Dump Model does.
   */
  public static @NotNull DBIntrospector createIntrospector(@NotNull Project project, @NotNull ModelFactory factory, @NotNull LocalDataSource dataSource) {
    return new DBIntrospector() {
      private @Nullable DatabaseConnectionCore myConnection;

      @Override
      public void attachToDB(@NotNull DatabaseConnectionCore connection) {
        myConnection = connection;
      }

      @Override
      public void detachFromDB() {
        myConnection = null;
      }

      @Override
      public @Nullable String collectDiagnosticInfo(@NotNull Set<? extends BasicElement> elements) {
        if (myConnection == null) return null;
        try {
          DatabaseMetaData md = myConnection.getRemoteConnection().getMetaData();
          StringBuilder sb = new StringBuilder()
            .append("Server: ").append(md.getDatabaseProductName()).append(' ').append(md.getDatabaseProductVersion()).append('\n')
            .append("Driver: ").append(md.getDriverName()).append(' ').append(md.getDriverVersion()).append('\n')
            .append("URL: ").append(md.getURL()).append('\n')
            .append("User: ").append(md.getUserName()).append(", schema: ").append(md.getConnection().getSchema()).append('\n');
          JdbcModel model = JdbcIntrospector.introspect(myConnection);
          for (BasicElement element : elements) {
            ObjectPath path = BasicPaths.of(element);
            BasicElement found = model.basicTraverser().traverse().find(e -> java.util.Objects.equals(BasicPaths.of(e), path));
            sb.append('\n').append(path).append(":\n")
              .append(found == null ? "not found\n" : ModelDescribingKt.describeTree(found, DescriptionOptions.EMPTY));
          }
          return sb.toString();
        }
        catch (SQLException e) {
          return "Introspection failed: " + e.getMessage() + "\n";
        }
      }
    };
  }

  /** Whether the DBMS has an introspector of its own (reading its catalogs), as opposed to JDBC metadata. */
  public static boolean hasNativeIntrospector(@NotNull Dbms dbms) {
    return false;
  }
}
