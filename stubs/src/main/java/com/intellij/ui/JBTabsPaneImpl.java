// Stand-in for the host platform: a tabbed pane made of JBTabs.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.tabs.JBTabs;
import com.intellij.ui.tabs.JBTabsPosition;
import com.intellij.ui.tabs.TabInfo;
import com.intellij.ui.tabs.impl.JBTabsImpl;
import com.intellij.ui.tabs.impl.TabListOptions;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class JBTabsPaneImpl {
  private final JBTabsImpl myTabs;

  public JBTabsPaneImpl(Project project, int tabPlacement, Disposable parent) {
    JBTabsPosition position = tabPlacement == SwingConstants.BOTTOM ? JBTabsPosition.bottom
                              : tabPlacement == SwingConstants.LEFT ? JBTabsPosition.left
                              : tabPlacement == SwingConstants.RIGHT ? JBTabsPosition.right : JBTabsPosition.top;
    myTabs = new JBTabsImpl(project, parent, null, new TabListOptions(true, false, false, false, false, position, false, false));
  }

  public JBTabs getTabs() {
    return myTabs;
  }

  public JComponent getComponent() {
    return myTabs;
  }

  public JBTabs.JBTabsPresentation getPresentation() {
    return myTabs.getPresentation();
  }

  /** A tab of a component that is no JComponent: shown in a panel of its own. */
  public void insertTab(String title, Icon icon, java.awt.Component c, String tip, int index) {
    JComponent component;
    if (c instanceof JComponent jc) component = jc;
    else {
      component = new javax.swing.JPanel(new java.awt.BorderLayout());
      component.add(c);
    }
    insertTab(title, icon, component, tip, index);
  }

  public void insertTab(String title, Icon icon, JComponent c, String tip, int index) {
    myTabs.addTab(new TabInfo(c).setText(title).setIcon(icon).setTooltipText(tip), index);
  }

  public int getTabCount() {
    return myTabs.getTabCount();
  }

  public int getSelectedIndex() {
    return myTabs.getTabs().indexOf(myTabs.getSelectedInfo());
  }

  public void setSelectedIndex(int index) {
    myTabs.select(myTabs.getTabAt(index), false);
  }

  public JComponent getComponentAt(int index) {
    return myTabs.getTabAt(index).getComponent();
  }

  public void removeTabAt(int index) {
    myTabs.removeTab(myTabs.getTabAt(index));
  }

  public String getTitleAt(int index) {
    return myTabs.getTabAt(index).getText();
  }
}
