// Stand-in for the host platform: a set of tabs.
package com.intellij.ui.tabs;

import com.intellij.openapi.util.ActionCallback;

import javax.swing.JComponent;
import java.util.List;

public interface JBTabs {
  TabInfo addTab(TabInfo info);

  TabInfo addTab(TabInfo info, int index);

  ActionCallback removeTab(TabInfo info);

  void removeAllTabs();

  ActionCallback select(TabInfo info, boolean requestFocus);

  TabInfo getSelectedInfo();

  TabInfo getTabAt(int index);

  List<TabInfo> getTabs();

  int getTabCount();

  TabInfo getTargetInfo();

  JComponent getComponent();

  JBTabs addListener(TabsListener listener);

  JBTabsPresentation getPresentation();

  /** How the tabs look. */
  interface JBTabsPresentation {
    JBTabsPresentation setHideTabs(boolean hideTabs);

    boolean isHideTabs();

    JBTabsPresentation setShowBorder(boolean showBorder);

    JBTabsPresentation setTabsPosition(JBTabsPosition position);
  }
}
