package com.intellij.database.dataSource;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

/** Hears the changes of the drivers ({@link DatabaseDriverManager#addDriverListener}). */
public interface DatabaseDriverListener extends EventListener {
  void driverUpdated(@NotNull DatabaseDriver driver);

  /** A listener that ignores every change; subclasses override the ones they hear. */
  class Adapter implements DatabaseDriverListener {
    @Override
    public void driverUpdated(@NotNull DatabaseDriver driver) {
    }
  }
}
