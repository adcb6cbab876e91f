package com.intellij.database.view.ui;

import org.jetbrains.annotations.NotNull;

/** A link action of a problem (or a notification) of the Data Sources and Drivers dialog that runs on the dialog itself. */
@FunctionalInterface
public interface DatabaseConfigEditorConsumer {
  void run(@NotNull DatabaseConfigEditor editor);
}
