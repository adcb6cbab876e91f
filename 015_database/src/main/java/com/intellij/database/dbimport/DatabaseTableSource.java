package com.intellij.database.dbimport;

import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows a query gives on a data source (in its search path): the query runs on the first read, on a connection of the
 * data export department, and its rows are then handed out in batches.
 */
public class DatabaseTableSource implements ReaderTask.Source {
  private final DbDataSource myDataSource;
  private final LocalDataSource myLocalDataSource;
  private final SearchPath mySearchPath;
  private final String myQuery;
  private final Project myProject;
  private ObjectsSource myRows;

  public DatabaseTableSource(@NotNull DbDataSource dataSource, @NotNull LocalDataSource localDataSource, @Nullable SearchPath searchPath,
                             @NotNull String query, @NotNull Project project) {
    myDataSource = dataSource;
    myLocalDataSource = localDataSource;
    mySearchPath = searchPath;
    myQuery = query;
    myProject = project;
  }

  public @NotNull DbDataSource getDataSource() {
    return myDataSource;
  }

  @Override
  public @Nullable ReaderTask.Result read() throws Exception {
    if (myRows == null) {
      DatabaseSessionManager.Facade facade =
        DatabaseSessionManager.getFacade(myProject, myLocalDataSource, null, mySearchPath, true, null, DGDepartment.DATA_EXPORT);
      myRows = new ObjectsSource(facade.runSync(connection -> {
        try (Statement statement = connection.getRemoteConnection().getJdbcConnection().createStatement();
             ResultSet rs = statement.executeQuery(myQuery)) {
          int count = rs.getMetaData().getColumnCount();
          List<Object[]> rows = new ArrayList<>();
          while (rs.next()) {
            Object[] row = new Object[count];
            for (int i = 0; i < count; i++) row[i] = rs.getObject(i + 1);
            rows.add(row);
          }
          return rows;
        }
        catch (SQLException e) {
          throw new RuntimeException(e.getMessage(), e);
        }
      }));
    }
    return myRows.read();
  }

  @Override
  public void calculateSize(@NotNull Consumer<Double> callback) {
    callback.consume(0d);
  }

  @Override
  public void close() {
  }
}
