// Stand-in for the host platform: the layout of a run session's tabs, with the options the host's layout has.
package com.intellij.execution.ui.layout.impl;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.project.Project;

public class RunnerLayoutUiImpl extends RunnerLayoutUi.Impl {
  private boolean myLeftToolbarVisible = true;
  private boolean myContentToolbarBefore = true;
  private final Layout myLayout = new Layout();

  public RunnerLayoutUiImpl(Project project, String sessionName) {
    super(project, sessionName);
  }

  public void setLeftToolbarVisible(boolean visible) {
    myLeftToolbarVisible = visible;
  }

  public void setContentToolbarBefore(boolean before) {
    myContentToolbarBefore = before;
  }

  public Layout getLayout() {
    return myLayout;
  }

  /** The tabs of the session's contents, one a content, named as the content. */
  public ContentUi getContentUI() {
    com.intellij.ui.tabs.impl.JBTabsImpl tabs = new com.intellij.ui.tabs.impl.JBTabsImpl(null);
    for (com.intellij.ui.content.Content content : getContents()) {
      tabs.addTab(new com.intellij.ui.tabs.TabInfo(content.getComponent()).setText(content.getDisplayName()));
    }
    return new ContentUi(tabs);
  }

  /** What shows the session's contents. */
  public static final class ContentUi {
    private final com.intellij.ui.tabs.impl.JBTabsImpl myTabs;

    ContentUi(com.intellij.ui.tabs.impl.JBTabsImpl tabs) {
      myTabs = tabs;
    }

    public com.intellij.ui.tabs.impl.JBTabsImpl getTabs() {
      return myTabs;
    }
  }

  /** Whether the tab labels show. */
  public static final class Layout {
    private boolean myTabLabelsHidden;

    public void setTabLabelsHidden(boolean hidden) {
      myTabLabelsHidden = hidden;
    }

    public boolean isTabLabelsHidden() {
      return myTabLabelsHidden;
    }
  }
}
