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

  public String getContentPathName(String id) {
    return id;
  }

  public String getHistoryPathName(String id) {
    return id;
  }
}
