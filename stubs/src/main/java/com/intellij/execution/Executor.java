// Stand-in for the host platform.
package com.intellij.execution;

/** A way to execute a run configuration (run, debug), by id. */
public class Executor {
  private final String id;

  public Executor(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  /** The tool window its runs show in (the executor's id, as for Run and Debug). */
  public String getToolWindowId() {
    return id;
  }
}
