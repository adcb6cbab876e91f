// Stand-in for the host platform.
package com.intellij.task;

/** A unit of build work handed to the task runners. */
public interface ProjectTask {
  String getPresentableName();
}
