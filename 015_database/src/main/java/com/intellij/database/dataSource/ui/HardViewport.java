package com.intellij.database.dataSource.ui;

import com.intellij.ui.components.JBScrollPane;

import javax.swing.JViewport;
import javax.swing.ViewportLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/** A viewport whose view is always as wide as the viewport (it scrolls only up and down), and at least as high. */
public final class HardViewport extends JViewport {
  public HardViewport() {
    setLayout(new ViewportLayout() {
      @Override
      public void layoutContainer(Container parent) {
        Component view = getView();
        if (view == null) return;
        Dimension extent = getExtentSize();
        Dimension preferred = view.getPreferredSize();
        setViewSize(new Dimension(extent.width, Math.max(extent.height, preferred.height)));
      }
    });
  }

  /** A scroll pane of a {@link HardViewport}. */
  public static final class ScrollPane extends JBScrollPane {
    @Override
    protected JViewport createViewport() {
      return new HardViewport();
    }
  }
}
