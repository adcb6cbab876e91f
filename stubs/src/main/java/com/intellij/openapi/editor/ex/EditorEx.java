// Stand-in for the host platform.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;

public interface EditorEx extends Editor {
  @Override
  MarkupModelEx getMarkupModel();

  boolean isOneLineMode();

  void setOneLineMode(boolean oneLineMode);

  /** A viewer shows its document without letting it be typed in. */
  default void setViewer(boolean isViewer) {
    if (getContentComponent() instanceof javax.swing.text.JTextComponent t) t.setEditable(!isViewer);
  }

  void setHorizontalScrollbarVisible(boolean visible);

  void setVerticalScrollbarVisible(boolean visible);

  EditorHighlighter getHighlighter();

  void setHighlighter(EditorHighlighter highlighter);

  /** The text shown while the document is empty. */
  void setPlaceholder(CharSequence text);

  CharSequence getPlaceholder();

  /** Tells the editor it sits in a dialog, whose Enter and Escape keys it leaves to the dialog. */
  void setEmbeddedIntoDialogWrapper(boolean b);

  javax.swing.JScrollPane getScrollPane();

  /** Sets the file the editor shows the document of. */
  void setFile(com.intellij.openapi.vfs.VirtualFile file);

  com.intellij.openapi.util.Key<javax.swing.JComponent> PERMANENT_HEADER = com.intellij.openapi.util.Key.create("EditorEx.PERMANENT_HEADER");
  com.intellij.openapi.util.Key<javax.swing.JComponent> HEADER = com.intellij.openapi.util.Key.create("EditorEx.HEADER");

  /** The component above the text that stays (a console's toolbar). */
  default javax.swing.JComponent getPermanentHeaderComponent() {
    return getUserData(PERMANENT_HEADER);
  }

  default void setPermanentHeaderComponent(javax.swing.JComponent component) {
    putUserData(PERMANENT_HEADER, component);
  }

  default javax.swing.JComponent getHeaderComponent() {
    return getUserData(HEADER);
  }

  default void setHeaderComponent(javax.swing.JComponent component) {
    putUserData(HEADER, component);
  }

  default boolean hasHeaderComponent() {
    return getHeaderComponent() != null;
  }

  default void setBackgroundColor(java.awt.Color color) {
    javax.swing.JComponent c = getContentComponent();
    if (c != null) c.setBackground(color);
  }

  default java.awt.Color getBackgroundColor() {
    javax.swing.JComponent c = getContentComponent();
    return c == null ? java.awt.Color.WHITE : c.getBackground();
  }

  /** The gutter (a plain component here). */
  default EditorGutterComponentEx getGutterComponentEx() {
    return new EditorGutterComponentEx() {
      @Override
      public void revalidateMarkup() {
      }
    };
  }

  default void setBorder(javax.swing.border.Border border) {
    javax.swing.JComponent c = getComponent();
    if (c != null) c.setBorder(border);
  }

  /** The handler's group is shown as a popup where the editor's context menu is asked for (right click). */
  /** Hands the mouse presses, clicks, releases and crossings on the editor's text to the listener. */
  default void addEditorMouseListener(com.intellij.openapi.editor.event.EditorMouseListener listener) {
    getContentComponent().addMouseListener(new java.awt.event.MouseAdapter() {
      @Override public void mousePressed(java.awt.event.MouseEvent e) { listener.mousePressed(new com.intellij.openapi.editor.event.EditorMouseEvent(EditorEx.this, e)); }
      @Override public void mouseClicked(java.awt.event.MouseEvent e) { listener.mouseClicked(new com.intellij.openapi.editor.event.EditorMouseEvent(EditorEx.this, e)); }
      @Override public void mouseReleased(java.awt.event.MouseEvent e) { listener.mouseReleased(new com.intellij.openapi.editor.event.EditorMouseEvent(EditorEx.this, e)); }
      @Override public void mouseEntered(java.awt.event.MouseEvent e) { listener.mouseEntered(new com.intellij.openapi.editor.event.EditorMouseEvent(EditorEx.this, e)); }
      @Override public void mouseExited(java.awt.event.MouseEvent e) { listener.mouseExited(new com.intellij.openapi.editor.event.EditorMouseEvent(EditorEx.this, e)); }
    });
  }

  /** Hands the mouse moves and drags on the editor's text to the listener. */
  default void addEditorMouseMotionListener(com.intellij.openapi.editor.event.EditorMouseMotionListener listener) {
    getContentComponent().addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      @Override public void mouseMoved(java.awt.event.MouseEvent e) { listener.mouseMoved(new com.intellij.openapi.editor.event.EditorMouseEvent(EditorEx.this, e)); }
      @Override public void mouseDragged(java.awt.event.MouseEvent e) { listener.mouseDragged(new com.intellij.openapi.editor.event.EditorMouseEvent(EditorEx.this, e)); }
    });
  }

  default void installPopupHandler(com.intellij.openapi.editor.impl.ContextMenuPopupHandler handler) {
    getContentComponent().addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mousePressed(java.awt.event.MouseEvent e) {
        show(e);
      }

      @Override
      public void mouseReleased(java.awt.event.MouseEvent e) {
        show(e);
      }

      private void show(java.awt.event.MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        com.intellij.openapi.actionSystem.ActionGroup group = handler.getActionGroup(e);
        if (group == null) return;
        com.intellij.openapi.ui.popup.JBPopupFactory.getInstance()
          .createActionGroupPopup(null, group, com.intellij.openapi.actionSystem.DataContext.EMPTY_CONTEXT,
                                  com.intellij.openapi.ui.popup.JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false)
          .show(new com.intellij.ui.awt.RelativePoint(e.getComponent(), e.getPoint()));
      }
    });
  }
}
