// Stand-in for the host platform: what Quick Evaluate Expression asks for the hint of the value at a point of an editor.
package com.intellij.xdebugger.impl.evaluate.quick.common;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import java.awt.Point;

public abstract class QuickEvaluateHandler {
  public abstract boolean isEnabled(Project project);

  public boolean isEnabled(Project project, AnActionEvent event) {
    return isEnabled(project);
  }

  /** The hint of the value at the point, or null when there is none. */
  public abstract AbstractValueHint createValueHint(Project project, Editor editor, Point point, ValueHintType type);

  public abstract boolean canShowHint(Project project);

  /** How long the mouse rests before a hint is asked for, in milliseconds. */
  public abstract int getValueLookupDelay(Project project);
}
