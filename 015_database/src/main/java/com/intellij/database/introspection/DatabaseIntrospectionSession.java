package com.intellij.database.introspection;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One introspection of a data source: its project, its introspector (and the metrics it keeps) and what it loads into. */
public final class DatabaseIntrospectionSession {
  private final @Nullable Project myProject;
  private final DBIntrospector myIntrospector = new DBIntrospector();
  private final Context myLoaderContext;

  public DatabaseIntrospectionSession(@Nullable Project project, @NotNull LocalDataSource dataSource) {
    myProject = project;
    myLoaderContext = new Context(dataSource);
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public @NotNull DBIntrospector getIntrospector() {
    return myIntrospector;
  }

  public @NotNull Context getLoaderContext() {
    return myLoaderContext;
  }

  /** The data source the session loads the model of. */
  public static final class Context {
    private final LocalDataSource myDataSource;

    Context(@NotNull LocalDataSource dataSource) {
      myDataSource = dataSource;
    }

    public @NotNull LocalDataSource getDataSource() {
      return myDataSource;
    }

    public @NotNull Dbms getDbms() {
      return myDataSource.getDbms();
    }
  }
}
