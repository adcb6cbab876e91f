package com.intellij.database.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import org.jetbrains.annotations.NotNull;

/** Helpers of the database consoles' output views. */
public class JdbcConsoleUtil {
  /** Adds the console's own output actions (wraps, scrolling, clearing...) to a toolbar group. */
  public static void addLeftToolbarConsoleActions(@NotNull DefaultActionGroup group, @NotNull ConsoleView console) {
    for (AnAction action : console.createConsoleActions()) {
      group.add(action);
    }
  }
}
