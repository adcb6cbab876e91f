// Stand-in for the host platform.
package com.intellij.execution;

/** Where a configuration runs; the host has only the local machine. */
public final class ExecutionTarget {
  public static final ExecutionTarget LOCAL = new ExecutionTarget("local");
  private final String id;

  private ExecutionTarget(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
