// Stand-in for the host platform: the indicator of a background task.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.Task;

public class BackgroundableProcessIndicator extends EmptyProgressIndicator {
  public BackgroundableProcessIndicator(Task.Backgroundable task) {
    setText(task.getTitle());
  }

  public BackgroundableProcessIndicator(com.intellij.openapi.project.Project project, com.intellij.openapi.progress.TaskInfo info) {
    setText(info.getTitle());
  }
}
