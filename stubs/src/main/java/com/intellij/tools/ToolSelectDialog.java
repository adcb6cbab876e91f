// Stand-in for the host platform.
package com.intellij.tools;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;

/** The dialog of the tools panel, to edit the tools and choose one. */
public abstract class ToolSelectDialog extends DialogWrapper {
  private final BaseToolsPanel<?> toolsPanel;

  protected ToolSelectDialog(Project project, String actionIdToSelect, BaseToolsPanel<?> toolsPanel) {
    super(project, true);
    this.toolsPanel = toolsPanel;
    setTitle("External Tools");
    toolsPanel.reset();
    if (actionIdToSelect != null) toolsPanel.selectTool(actionIdToSelect);
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return toolsPanel;
  }

  @Override
  protected void doOKAction() {
    toolsPanel.apply();
    super.doOKAction();
  }

  public abstract Tool getSelectedTool();
}
