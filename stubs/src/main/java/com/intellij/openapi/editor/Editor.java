// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

/** A text editor over a document. */
public interface Editor extends UserDataHolder {
  /** Puts the component above the text (null for none). */
  default void setHeaderComponent(javax.swing.JComponent component) {
    putUserData(com.intellij.openapi.editor.ex.EditorEx.HEADER, component);
  }

  Document getDocument();

  Project getProject();

  EditorKind getEditorKind();

  /** The file it edits, or null. */
  VirtualFile getVirtualFile();

  JComponent getComponent();

  /** The component that holds the text. */
  JComponent getContentComponent();

  CaretModel getCaretModel();

  /** The editor's own markup (the document's markup is DocumentMarkupModel's). */
  MarkupModel getMarkupModel();

  InlayModel getInlayModel();

  EditorSettings getSettings();

  EditorColorsScheme getColorsScheme();

  boolean isDisposed();

  int logicalPositionToOffset(LogicalPosition position);

  /** The selection of the text component that holds the text. */
  default SelectionModel getSelectionModel() {
    return new SelectionModel.OfTextComponent(this);
  }

  default ScrollingModel getScrollingModel() {
    return new ScrollingModel.OfComponent(this);
  }

  /** The gutter, or null when the editor shows none. */
  default javax.swing.JComponent getGutter() {
    return null;
  }

  default boolean isViewer() {
    return getContentComponent() instanceof javax.swing.text.JTextComponent t && !t.isEditable();
  }

  /** The height of a line of text, in pixels. */
  default int getLineHeight() {
    JComponent c = getContentComponent();
    return c == null || c.getFont() == null ? 16 : c.getFontMetrics(c.getFont()).getHeight();
  }

  /** The position of the offset on the screen (lines and columns as shown; no folding here). */
  default VisualPosition offsetToVisualPosition(int offset) {
    Document d = getDocument();
    int o = Math.max(0, Math.min(offset, d.getTextLength()));
    int line = d.getLineNumber(o);
    return new VisualPosition(line, o - d.getLineStartOffset(line));
  }

  default LogicalPosition offsetToLogicalPosition(int offset) {
    VisualPosition p = offsetToVisualPosition(offset);
    return new LogicalPosition(p.line, p.column);
  }

  default int visualLineToY(int visualLine) {
    return visualLine * getLineHeight();
  }

  default java.awt.Point offsetToXY(int offset) {
    VisualPosition p = offsetToVisualPosition(offset);
    return new java.awt.Point(p.column * 8, visualLineToY(p.line));
  }

  default java.awt.Point visualPositionToXY(VisualPosition position) {
    return new java.awt.Point(position.column * 8, visualLineToY(position.line));
  }

  /** The logical position at a point of the editor's component (the inverse of offsetToXY). */
  default LogicalPosition xyToLogicalPosition(java.awt.Point point) {
    return new LogicalPosition(Math.max(0, point.y / getLineHeight()), Math.max(0, point.x / 8));
  }
}
