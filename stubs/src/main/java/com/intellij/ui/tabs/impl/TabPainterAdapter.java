// Stand-in for the host platform: how a tab strip paints its tabs.
package com.intellij.ui.tabs.impl;

public interface TabPainterAdapter {
  JBDefaultTabPainter getTabPainter();
}
