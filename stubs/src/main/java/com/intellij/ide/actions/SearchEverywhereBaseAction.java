// Stand-in for the host platform: an action that opens Search Everywhere on a tab, with the editor's selected text as the pattern.
package com.intellij.ide.actions;

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class SearchEverywhereBaseAction extends AnAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null && hasContributors(e.getDataContext()));
  }

  /** Whether the popup would have a contributor to show; false disables the action. */
  protected boolean hasContributors(@NotNull DataContext dataContext) {
    return true;
  }

  protected void showInSearchEverywherePopup(@NotNull String tabId, @NotNull AnActionEvent event, boolean useEditorSelection,
                                             boolean sendStatistics) {
    Project project = event.getProject();
    if (project == null) return;
    Editor editor = useEditorSelection ? event.getData(CommonDataKeys.EDITOR) : null;
    String selected = editor == null ? null : editor.getSelectionModel().getSelectedText();
    SearchEverywhereManager.getInstance(project).show(tabId, selected == null ? "" : selected, event);
  }
}
