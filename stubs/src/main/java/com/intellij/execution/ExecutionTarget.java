// Stand-in for the host platform.
package com.intellij.execution;

/**
 * Where a configuration runs: the local machine, or a target a registered ExecutionTargetProvider offers for a
 * configuration (a build profile, say).
 */
public class ExecutionTarget {
  public static final ExecutionTarget LOCAL = new ExecutionTarget("local");
  private final String id;

  private ExecutionTarget(String id) {
    this.id = id;
  }

  protected ExecutionTarget() {
    this(null);
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return getId();
  }

  public javax.swing.Icon getIcon() {
    return null;
  }

  public String getGroupName() {
    return null;
  }

  /** Whether the target is chosen elsewhere than in the targets combo box. */
  public boolean isExternallyManaged() {
    return false;
  }

  public boolean canRun(com.intellij.execution.configurations.RunConfiguration configuration) {
    return true;
  }

  @Override
  public String toString() {
    return getId();
  }
}
