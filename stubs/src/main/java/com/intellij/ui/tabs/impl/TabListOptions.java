// Stand-in for the host platform: how a tab strip is laid out.
package com.intellij.ui.tabs.impl;

import com.intellij.ui.tabs.JBTabsPosition;

public final class TabListOptions {
  public final boolean singleRow;
  public final boolean supportCompression;
  public final boolean hideTabs;
  public final boolean requestFocusOnLastFocusedComponent;
  public final boolean paintFocus;
  public final JBTabsPosition tabPosition;
  public final boolean hideTopPanel;
  public final boolean isTabDraggingEnabled;

  public TabListOptions(boolean singleRow, boolean supportCompression, boolean hideTabs, boolean requestFocusOnLastFocusedComponent,
                        boolean paintFocus, JBTabsPosition tabPosition, boolean hideTopPanel, boolean isTabDraggingEnabled) {
    this.singleRow = singleRow;
    this.supportCompression = supportCompression;
    this.hideTabs = hideTabs;
    this.requestFocusOnLastFocusedComponent = requestFocusOnLastFocusedComponent;
    this.paintFocus = paintFocus;
    this.tabPosition = tabPosition;
    this.hideTopPanel = hideTopPanel;
    this.isTabDraggingEnabled = isTabDraggingEnabled;
  }

  public TabListOptions() {
    this(true, false, false, false, false, JBTabsPosition.top, false, false);
  }
}
