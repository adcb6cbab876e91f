package com.intellij.database.diff;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import java.awt.Rectangle;

/**
 * The scrolling of a grid as an editor's: its viewport's view is the visible area. Its events come from a fake editor (no
 * text) that stands for the grid, so listeners tell the grids apart by getFakeEditor.
 */
public class GridScrollingModel implements ScrollingModel {
  private final DataGrid myGrid;
  private final Editor myFakeEditor;

  public GridScrollingModel(@NotNull DataGrid grid) {
    myGrid = grid;
    EditorFactory factory = EditorFactory.getInstance();
    myFakeEditor = factory.createViewer(factory.createDocument(""), grid.getProject());
    Disposer.register(grid, () -> factory.releaseEditor(myFakeEditor));
  }

  public @NotNull Editor getFakeEditor() {
    return myFakeEditor;
  }

  private @NotNull JComponent view() {
    return myGrid.getResultView().getComponent();
  }

  private @Nullable JViewport viewport() {
    return (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, view());
  }

  /** Tells the listener each move of the grid's visible area, until the disposable goes. */
  public void addVisibleAreaListener(@NotNull VisibleAreaListener listener, @NotNull Disposable disposable) {
    Rectangle[] last = {null};
    javax.swing.event.ChangeListener changes = e -> {
      Rectangle now = getVisibleArea();
      if (now.equals(last[0])) return;
      Rectangle old = last[0];
      last[0] = now;
      listener.visibleAreaChanged(new VisibleAreaEvent(myFakeEditor, old, now));
    };
    Runnable attach = () -> {
      JViewport viewport = viewport();
      if (viewport == null) return;
      last[0] = getVisibleArea();
      viewport.addChangeListener(changes);
      Disposer.register(disposable, () -> viewport.removeChangeListener(changes));
    };
    if (SwingUtilities.isEventDispatchThread()) attach.run();
    else SwingUtilities.invokeLater(attach);
  }

  @Override
  public Rectangle getVisibleArea() {
    JViewport viewport = viewport();
    return viewport == null ? view().getVisibleRect() : viewport.getViewRect();
  }

  @Override
  public int getVerticalScrollOffset() {
    return getVisibleArea().y;
  }

  @Override
  public int getHorizontalScrollOffset() {
    return getVisibleArea().x;
  }

  @Override
  public void scrollVertically(int scrollOffset) {
    JViewport viewport = viewport();
    if (viewport == null) return;
    Rectangle r = viewport.getViewRect();
    int max = Math.max(0, view().getHeight() - r.height);
    viewport.setViewPosition(new java.awt.Point(r.x, Math.max(0, Math.min(scrollOffset, max))));
  }

  @Override
  public void scrollHorizontally(int scrollOffset) {
    JViewport viewport = viewport();
    if (viewport == null) return;
    Rectangle r = viewport.getViewRect();
    int max = Math.max(0, view().getWidth() - r.width);
    viewport.setViewPosition(new java.awt.Point(Math.max(0, Math.min(scrollOffset, max)), r.y));
  }

  @Override
  public void scrollToCaret(ScrollType scrollType) {
  }
}
