// Stand-in for the host platform: runs commands (named, undoable units of work); the undo manager groups what they record.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();
  private final ThreadLocal<String> myCurrentCommand = new ThreadLocal<>();

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void executeCommand(Project project, Runnable runnable, String name, Object groupId) {
    executeCommand(project, runnable, name, groupId, UndoConfirmationPolicy.DEFAULT);
  }

  public void executeCommand(Project project, Runnable runnable, String name, Object groupId, UndoConfirmationPolicy policy) {
    String outer = myCurrentCommand.get();
    myCurrentCommand.set(name == null ? "" : name);
    try {
      runnable.run();
    }
    finally {
      myCurrentCommand.set(outer);
    }
  }

  public void runUndoTransparentAction(Runnable action) {
    action.run();
  }

  public String getCurrentCommandName() {
    return myCurrentCommand.get();
  }

  public Object getCurrentCommand() {
    return myCurrentCommand.get();
  }

  public boolean isUndoTransparentActionInProgress() {
    return false;
  }
}
