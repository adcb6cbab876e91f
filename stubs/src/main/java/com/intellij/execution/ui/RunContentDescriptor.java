// Stand-in for the host platform.
package com.intellij.execution.ui;

/** What a run shows in the run tool window: its name. */
public class RunContentDescriptor {
  private final String displayName;

  public RunContentDescriptor(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }
}
