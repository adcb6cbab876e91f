/*
 * Renames a result tab that shows a data grid and pins it. update and actionPerformed both resolve
 * the target through getContent. getContent accepts only a lone selected content whose component
 * is a GridMainPanel with a non-null grid. The action therefore hides itself whenever it would
 * have nothing to act on.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridMainPanel;
import com.intellij.execution.ui.layout.ViewContext;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.content.Content;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameTabAction extends DumbAwareAction implements GridAction {
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    // The update check only reads the data context, so it runs on a background thread rather than
    // the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Nullable
  private static Content getContent(DataContext dataContext) {
    Content[] contents = ViewContext.CONTENT_KEY.getData(dataContext);
    // A missing selection or a multi-selection (for example two contents) yields null, which hides
    // the action.
    if (contents == null || contents.length != 1) return null;
    DataGrid dataGrid = getDataGrid(contents[0]);
    return dataGrid != null ? contents[0] : null;
  }

  @Nullable
  private static DataGrid getDataGrid(Content content) {
    // The cast yields null when the tab's component is some other panel type.
    GridMainPanel mainPanel = ObjectUtils.tryCast(content.getComponent(), GridMainPanel.class);
    return mainPanel == null ? null : mainPanel.getGrid();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(getContent(e.getDataContext()) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Content content = getContent(e.getDataContext());
    // This is re-checked because the context can change between update and the click.
    if (content == null) return;
    String newName = Messages.showInputDialog(getEventProject(e), DatabaseBundle.message("action.Console.TableResult.RenameTab.enter.new.name"),
                                              DatabaseBundle.message("action.Console.TableResult.RenameTab.rename.tab", content.getDisplayName()),
                                              Messages.getQuestionIcon(), content.getDisplayName(), null);
    if (StringUtil.isNotEmpty(newName)) {
      content.setDisplayName(newName);
      // After a rename, the tab is also pinned.
      content.setPinned(true);
    }
  }
}
