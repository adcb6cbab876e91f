// Stand-in for the host platform.
package com.intellij.execution.runners;

/** Runs a profile with an executor. */
public interface ProgramRunner<Settings> {
  String getRunnerId();
}
