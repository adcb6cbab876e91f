// Stand-in for the host platform: the tabs of an editor area.
package com.intellij.ui.tabs.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

public class JBEditorTabs extends JBTabsImpl {
  public JBEditorTabs(Project project, Disposable parentDisposable) {
    super(project, parentDisposable);
  }
}
