// Stand-in for the host platform: the layout of a run or debug session's tab.
package com.intellij.execution.ui.layout;

/** How a content of a session's tab draws attention on an event. */
public abstract class LayoutAttractionPolicy {
  /** Takes the focus the first time the event happens. */
  public static class FocusOnce extends LayoutAttractionPolicy {
    private final boolean restoreLayout;

    public FocusOnce(boolean restoreLayout) {
      this.restoreLayout = restoreLayout;
    }

    public boolean isRestoreLayout() {
      return restoreLayout;
    }
  }
}
