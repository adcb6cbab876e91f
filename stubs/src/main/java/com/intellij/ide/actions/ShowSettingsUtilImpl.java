// Stand-in for the host platform: shows a settings page by its id.
package com.intellij.ide.actions;

import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

public final class ShowSettingsUtilImpl {
  private ShowSettingsUtilImpl() {}

  public static void showSettingsDialog(Project project, String idToSelect, String filter) {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, idToSelect);
  }
}
