// Stand-in for the host platform.
package com.intellij.openapi.editor.markup;

/** What a line's gutter shows: an icon, its place, its tooltip and what a click on it does. */
public abstract class GutterIconRenderer {
  public enum Alignment { LEFT, RIGHT, CENTER }

  public abstract javax.swing.Icon getIcon();

  public com.intellij.openapi.actionSystem.AnAction getClickAction() {
    return null;
  }

  public Alignment getAlignment() {
    return Alignment.CENTER;
  }

  public String getTooltipText() {
    return null;
  }
}
