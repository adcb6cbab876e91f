package com.intellij.database.dataSource.connection;

import com.intellij.database.model.basic.BasicRoutine;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/** The parts of the database tools that open connections. */
public class DGDepartment implements DatabaseDepartment {
  public static final DGDepartment INTROSPECTION = new DGDepartment("introspection");
  public static final DGDepartment DATA_IMPORT = new DGDepartment("data import");
  public static final DGDepartment DATA_EXPORT = new DGDepartment("data export");
  public static final DGDepartment CODE_GENERATION = new DGDepartment("code generation");
  public static final DGDepartment QUICK_DOCUMENTATION = new DGDepartment("quick documentation");
  public static final DGDepartment REFACTORING = new DGDepartment("refactoring");
  public static final DGDepartment FULL_TEXT_SEARCH = new DGDepartment("full-text search");

  private final String myCommonName;

  protected DGDepartment(@NotNull String commonName) {
    myCommonName = commonName;
  }

  @Override
  public @Nls @NotNull String getCommonName() {
    return myCommonName;
  }

  @Override
  public String toString() {
    return getDepartmentName();
  }

  /** A part that works on something with a title: the department's name tells it. */
  private abstract static class Titled extends DGDepartment {
    private final String myTitle;

    Titled(@NotNull String commonName, @NotNull String title) {
      super(commonName);
      myTitle = title;
    }

    @Override
    public @Nls @NotNull String getDepartmentName() {
      return getCommonName() + " " + myTitle;
    }
  }

  public static final class Console extends Titled {
    public Console(@NotNull String title) {
      super("console", title);
    }
  }

  public static final class DataEditor extends Titled {
    public DataEditor(@NotNull String title) {
      super("data editor", title);
    }
  }

  public static final class RunConfigurationRunner extends Titled {
    public RunConfigurationRunner(@NotNull String scriptName) {
      super("run configuration", scriptName);
    }
  }

  public static final class RoutineRunner extends Titled {
    public RoutineRunner(@NotNull BasicRoutine routine) {
      super("routine runner", routine.getName());
    }
  }
}
