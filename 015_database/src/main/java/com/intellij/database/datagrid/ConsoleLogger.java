// Stand-in for the data grid platform: prints what happens to a console view.
package com.intellij.database.datagrid;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import org.jetbrains.annotations.NotNull;

public class ConsoleLogger extends DataAuditors.PrintingAdapter {
  private final ConsoleView myConsole;

  public ConsoleLogger(@NotNull ConsoleView console) {
    myConsole = console;
  }

  public @NotNull ConsoleView getConsole() {
    return myConsole;
  }

  @Override
  public void rawPrint(@NotNull String text, @NotNull ConsoleViewContentType type) {
    myConsole.print(text, type);
  }
}
