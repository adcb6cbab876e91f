package com.intellij.database.access;

import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

/** A connection to the data source of a database object, opened for one piece of work (a definition the quick documentation loads). */
public final class ConnectionProvider {
  private final DatabaseConnection myConnection;

  private ConnectionProvider(@NotNull DatabaseConnection connection) {
    myConnection = connection;
  }

  public @NotNull DatabaseConnection getConnection() {
    return myConnection;
  }

  /**
   * Opens a connection to the element's data source (in the element's schema) for the department, runs the work on it and closes it;
   * a failure to connect, and the work's own, is thrown.
   */
  public static void runWithProvider(@NotNull DbElement element, @NotNull DatabaseDepartment department,
                                     @NotNull Consumer<? super ConnectionProvider> work) throws Exception {
    LocalDataSource dataSource = DbImplUtilCore.getMaybeLocalDataSource(element.getDataSource());
    if (dataSource == null) throw new IllegalStateException("No local data source for " + element.getName());
    SearchPath path = SearchPath.of(ObjectPaths.of(DasUtil.getNamespace(element)));
    DatabaseSessionManager.getFacade(element.getProject(), dataSource, null, path, true, null, department).runSync(connection -> {
      work.consume(new ConnectionProvider(connection));
      return null;
    });
  }
}
