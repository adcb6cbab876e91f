// Stand-in for the host platform: the scroll position of an editor.
package com.intellij.openapi.editor;

import javax.swing.JComponent;
import java.awt.Rectangle;

public interface ScrollingModel {
  Rectangle getVisibleArea();

  int getVerticalScrollOffset();

  int getHorizontalScrollOffset();

  void scrollVertically(int scrollOffset);

  void scrollHorizontally(int scrollOffset);

  void scrollToCaret(ScrollType scrollType);

  default void disableAnimation() {}

  default void enableAnimation() {}

  default void runActionOnScrollingFinished(Runnable action) {
    action.run();
  }

  /** Scrolls the editor's text component in its viewport. */
  final class OfComponent implements ScrollingModel {
    private final Editor myEditor;

    public OfComponent(Editor editor) {
      myEditor = editor;
    }

    private JComponent c() {
      return myEditor.getContentComponent();
    }

    @Override
    public Rectangle getVisibleArea() {
      return c().getVisibleRect();
    }

    @Override
    public int getVerticalScrollOffset() {
      return c().getVisibleRect().y;
    }

    @Override
    public int getHorizontalScrollOffset() {
      return c().getVisibleRect().x;
    }

    @Override
    public void scrollVertically(int scrollOffset) {
      Rectangle r = c().getVisibleRect();
      c().scrollRectToVisible(new Rectangle(r.x, scrollOffset, r.width, r.height));
    }

    @Override
    public void scrollHorizontally(int scrollOffset) {
      Rectangle r = c().getVisibleRect();
      c().scrollRectToVisible(new Rectangle(scrollOffset, r.y, r.width, r.height));
    }

    @Override
    public void scrollToCaret(ScrollType scrollType) {
      if (c() instanceof javax.swing.text.JTextComponent t) {
        try {
          Rectangle r = t.modelToView2D(t.getCaretPosition()).getBounds();
          t.scrollRectToVisible(r);
        }
        catch (javax.swing.text.BadLocationException ignored) {
        }
      }
    }
  }
}
