// Stand-in for the host platform: the scratch root type of a console's input files and history.
package com.intellij.execution.console;

import com.intellij.ide.scratch.RootType;

public abstract class ConsoleRootType extends RootType {
  protected ConsoleRootType(String consoleTypeId, String displayName) {
    super(consoleTypeId, displayName);
  }

  public String getEntriesExtension() {
    return ".txt";
  }

  /** What stands between two entries of a history file. */
  public String getEntrySeparator() {
    return "\n-\n";
  }

  /** The extension of the console's input files. */
  public String getDefaultFileExtension() {
    return "txt";
  }

  public String getContentPathName(String id) {
    return id;
  }

  public String getHistoryPathName(String id) {
    return id;
  }
}
