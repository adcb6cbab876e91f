// Stand-in for the host platform: repaints the error stripes of editors.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import java.util.List;

public final class ErrorStripeUpdateManager {
  private static final ErrorStripeUpdateManager INSTANCE = new ErrorStripeUpdateManager();

  public static ErrorStripeUpdateManager getInstance(Project project) {
    return INSTANCE;
  }

  public void launchRepaintErrorStripePanel(List<? extends Editor> editors, boolean fromDaemon) {
    for (Editor editor : editors) editor.getComponent().repaint();
  }
}
