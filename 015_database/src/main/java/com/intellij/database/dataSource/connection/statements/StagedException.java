package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/** A failure of a statement, with the stage it failed in. */
public final class StagedException extends Exception {
  public enum Stage {PREPARE, EXECUTE, FETCH}

  private final Stage myStage;

  public StagedException(@NotNull Stage stage, @NotNull SQLException cause) {
    super(cause.getMessage(), cause);
    myStage = stage;
  }

  public @NotNull Stage getStage() {
    return myStage;
  }

  @Override
  public synchronized @NotNull SQLException getCause() {
    return (SQLException)super.getCause();
  }
}
