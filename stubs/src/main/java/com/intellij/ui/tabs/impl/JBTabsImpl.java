// Stand-in for the host platform: tabs on a Swing tabbed pane; each tab's label is a TabLabel.
package com.intellij.ui.tabs.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.ui.tabs.JBTabs;
import com.intellij.ui.tabs.JBTabsBorder;
import com.intellij.ui.tabs.JBTabsPosition;
import com.intellij.ui.tabs.TabInfo;
import com.intellij.ui.tabs.TabsListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JBTabsImpl extends JPanel implements JBTabs, Disposable {
  /** Client property of a tab component: the tab is pinned. */
  public static final String PINNED = "pinned";
  protected final Project myProject;
  private final JTabbedPane myPane = new JTabbedPane();
  private final List<TabInfo> myInfos = new ArrayList<>();
  private final List<TabsListener> myListeners = new CopyOnWriteArrayList<>();
  private TabInfo mySelected;
  private boolean myHideTabs;

  public JBTabsImpl(Project project) {
    this(project, project);
  }

  public JBTabsImpl(Project project, Disposable parentDisposable) {
    this(project, parentDisposable, null, new TabListOptions());
  }

  public JBTabsImpl(Project project, Disposable parentDisposable, Object focusManager, TabListOptions options) {
    super(new BorderLayout());
    myProject = project;
    if (options.tabPosition == JBTabsPosition.left) myPane.setTabPlacement(SwingConstants.LEFT);
    else if (options.tabPosition == JBTabsPosition.bottom) myPane.setTabPlacement(SwingConstants.BOTTOM);
    else if (options.tabPosition == JBTabsPosition.right) myPane.setTabPlacement(SwingConstants.RIGHT);
    add(myPane, BorderLayout.CENTER);
    createTabPainterAdapter();
    setBorder(createTabBorder());
    myPane.addChangeListener(e -> {
      int index = myPane.getSelectedIndex();
      TabInfo now = index < 0 ? null : myInfos.get(index);
      if (now == mySelected) return;
      TabInfo old = mySelected;
      mySelected = now;
      for (TabsListener l : myListeners) l.selectionChanged(old, now);
    });
    if (parentDisposable != null) com.intellij.openapi.util.Disposer.register(parentDisposable, this);
  }

  private String myEmptyText;

  /** The text shown in the middle while there are no tabs. */
  public void setEmptyText(String text) {
    myEmptyText = text;
    repaint();
  }

  @Override
  protected void paintChildren(java.awt.Graphics g) {
    super.paintChildren(g);
    if (myInfos.isEmpty() && myEmptyText != null && !myEmptyText.isEmpty()) {
      java.awt.FontMetrics fm = g.getFontMetrics();
      g.setColor(javax.swing.UIManager.getColor("Label.disabledForeground"));
      g.drawString(myEmptyText, Math.max(0, (getWidth() - fm.stringWidth(myEmptyText)) / 2), getHeight() / 2);
    }
  }

  protected TabPainterAdapter createTabPainterAdapter() {
    return new DefaultTabPainterAdapter(new JBDefaultTabPainter());
  }

  protected JBTabsBorder createTabBorder() {
    return new JBTabsBorder(this);
  }

  @Override
  public TabInfo addTab(TabInfo info) {
    return addTab(info, -1);
  }

  @Override
  public TabInfo addTab(TabInfo info, int index) {
    int at = index < 0 || index > myInfos.size() ? myInfos.size() : index;
    myInfos.add(at, info);
    myPane.insertTab(info.getText(), info.getIcon(), info.getComponent(), info.getTooltipText(), at);
    info.tabLabel = new TabLabel(info);
    myPane.setTabComponentAt(at, info.tabLabel);
    return info;
  }

  @Override
  public ActionCallback removeTab(TabInfo info) {
    int index = myInfos.indexOf(info);
    if (index >= 0) {
      myInfos.remove(index);
      myPane.removeTabAt(index);
      for (TabsListener l : myListeners) l.tabRemoved(info);
    }
    return ActionCallback.DONE;
  }

  @Override
  public void removeAllTabs() {
    for (TabInfo info : new ArrayList<>(myInfos)) removeTab(info);
  }

  @Override
  public ActionCallback select(TabInfo info, boolean requestFocus) {
    int index = myInfos.indexOf(info);
    if (index >= 0) myPane.setSelectedIndex(index);
    return ActionCallback.DONE;
  }

  @Override
  public TabInfo getSelectedInfo() {
    int index = myPane.getSelectedIndex();
    return index < 0 ? null : myInfos.get(index);
  }

  @Override
  public TabInfo getTabAt(int index) {
    return myInfos.get(index);
  }

  /** The tabs shown (not hidden), in their order. */
  public List<TabInfo> getVisibleInfos() {
    List<TabInfo> result = new ArrayList<>();
    for (TabInfo info : myInfos) {
      if (!info.isHidden()) result.add(info);
    }
    return result;
  }

  @Override
  public List<TabInfo> getTabs() {
    return new ArrayList<>(myInfos);
  }

  @Override
  public int getTabCount() {
    return myInfos.size();
  }

  @Override
  public TabInfo getTargetInfo() {
    return getSelectedInfo();
  }

  public TabLabel getTabLabel(TabInfo info) {
    return info.tabLabel;
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public JBTabs addListener(TabsListener listener) {
    myListeners.add(listener);
    return this;
  }

  public JBTabs addListener(TabsListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myListeners.remove(listener));
    return this;
  }

  public void setPopupGroup(Object group, String place, boolean addNavigationGroup) {}

  public void setTabLabelActionsAutoHide(boolean autoHide) {}

  public void setRequestFocusOnLastFocusedComponent(boolean requestFocus) {}

  public void addTabMouseListener(java.awt.event.MouseListener listener) {
    myPane.addMouseListener(listener);
  }

  @Override
  public JBTabsPresentation getPresentation() {
    return new JBTabsPresentation() {
      @Override
      public JBTabsPresentation setHideTabs(boolean hideTabs) {
        myHideTabs = hideTabs;
        return this;
      }

      @Override
      public boolean isHideTabs() {
        return myHideTabs;
      }

      @Override
      public JBTabsPresentation setShowBorder(boolean showBorder) {
        return this;
      }

      @Override
      public JBTabsPresentation setTabsPosition(JBTabsPosition position) {
        return this;
      }
    };
  }

  @Override
  public void dispose() {}

  /** The tab the mouse event is on (the selected one when none is under it). */
  public TabInfo findInfo(java.awt.event.MouseEvent event) {
    for (TabInfo info : getTabs()) {
      javax.swing.JComponent label = getTabLabel(info);
      if (label != null && label.isShowing() && event.getComponent() != null) {
        java.awt.Point p = javax.swing.SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), label);
        if (label.contains(p)) return info;
      }
    }
    return getSelectedInfo();
  }

  public TabInfo findInfo(java.awt.Component component) {
    for (TabInfo info : getTabs()) {
      if (info.getComponent() != null && (info.getComponent() == component || javax.swing.SwingUtilities.isDescendingFrom(component, info.getComponent()))) return info;
    }
    return null;
  }

  /** The tab whose object is the given one. */
  public TabInfo findInfo(Object object) {
    for (TabInfo info : getTabs()) {
      if (info.getObject() == object) return info;
    }
    return null;
  }

  /** The focused component inside the tabs, to give the focus back to when the selected tab is shown again. */
  protected javax.swing.JComponent getFocusOwnerToStore() {
    java.awt.Component owner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    return owner instanceof javax.swing.JComponent c && javax.swing.SwingUtilities.isDescendingFrom(c, this) ? c : null;
  }

  /** The data the tabs give to actions; none of their own here. */
  public void uiDataSnapshot(com.intellij.openapi.actionSystem.DataSink sink) {}
}
