// Stand-in for the host platform: paints tabs with a painter.
package com.intellij.ui.tabs.impl;

public class DefaultTabPainterAdapter implements TabPainterAdapter {
  private final JBDefaultTabPainter myPainter;

  public DefaultTabPainterAdapter(JBDefaultTabPainter painter) {
    myPainter = painter;
  }

  @Override
  public JBDefaultTabPainter getTabPainter() {
    return myPainter;
  }
}
