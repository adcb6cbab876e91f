// Stand-in for the host platform.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.UserDataHolder;
import javax.swing.JComponent;

/** A console that shows a process's output. */
public interface ConsoleView extends ExecutionConsole, UserDataHolder {
  void print(String text, ConsoleViewContentType contentType);

  void clear();

  void attachToProcess(ProcessHandler processHandler);

  JComponent getComponent();

  default AnAction[] createConsoleActions() {
    return new AnAction[0];
  }
}
