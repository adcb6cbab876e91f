// Stand-in for the host platform: a hint of a value at a point of an editor; invokeHint computes and shows it.
package com.intellij.xdebugger.impl.evaluate.quick.common;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.project.Project;

import java.awt.Point;
import java.util.concurrent.CompletableFuture;

public abstract class AbstractValueHint {
  private final Project myProject;
  private final Editor myEditor;
  private final Point myPoint;
  private final ValueHintType myType;
  protected final CompletableFuture<String> myShown = new CompletableFuture<>();

  protected AbstractValueHint(Project project, Editor editor, Point point, ValueHintType type) {
    myProject = project;
    myEditor = editor;
    myPoint = point;
    myType = type;
  }

  public Project getProject() {
    return myProject;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public Point getPoint() {
    return myPoint;
  }

  public ValueHintType getType() {
    return myType;
  }

  /** Computes the value and shows the hint (when it is ready). */
  public void invokeHint() {
    com.intellij.host.HostEvaluations.shown(myShown);
    evaluateAndShowHint();
  }

  protected abstract void evaluateAndShowHint();

  /** The offset of the editor's text at the point (of the editor's component). */
  public static int calculateOffset(Editor editor, Point point) {
    LogicalPosition position = editor.xyToLogicalPosition(point);
    return editor.logicalPositionToOffset(position);
  }
}
