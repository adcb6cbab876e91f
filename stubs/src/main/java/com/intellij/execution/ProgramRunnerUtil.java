// Stand-in for the host platform: the run helpers' messages.
package com.intellij.execution;

import com.intellij.execution.configurations.RunProfile;

public final class ProgramRunnerUtil {
  private ProgramRunnerUtil() {}

  /** Why the profile can't run on the target. */
  public static String getCannotRunOnErrorMessage(RunProfile profile, ExecutionTarget target) {
    return "Cannot run '" + profile.getName() + "' on '" + (target == null ? "no target" : target.getDisplayName()) + "'";
  }
}
