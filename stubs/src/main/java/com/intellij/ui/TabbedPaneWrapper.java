// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

/** Tabs of components, on a Swing tabbed pane. */
public class TabbedPaneWrapper {
  private final JTabbedPane myTabbedPane;

  public TabbedPaneWrapper(int tabPlacement, Disposable parentDisposable) {
    myTabbedPane = new JTabbedPane(tabPlacement);
  }

  /** Tabs placed at that side (a SwingConstants side); the descriptor's actions are the host's tab switching. */
  public static TabbedPaneWrapper createJbTabs(Project project, int tabPlacement, PrevNextActionsDescriptor installKeyboardNavigation,
                                               Disposable parentDisposable) {
    return new TabbedPaneWrapper(tabPlacement, parentDisposable);
  }

  public JComponent getComponent() {
    return myTabbedPane;
  }

  public void addTab(String title, JComponent component) {
    myTabbedPane.addTab(title, component);
  }

  public int getTabCount() {
    return myTabbedPane.getTabCount();
  }

  public String getTitleAt(int index) {
    return myTabbedPane.getTitleAt(index);
  }

  public void setEnabledAt(int index, boolean enabled) {
    myTabbedPane.setEnabledAt(index, enabled);
  }

  public int getSelectedIndex() {
    return myTabbedPane.getSelectedIndex();
  }

  public void setSelectedIndex(int index) {
    myTabbedPane.setSelectedIndex(index);
  }

  public void addChangeListener(ChangeListener listener) {
    myTabbedPane.addChangeListener(listener);
  }
}
