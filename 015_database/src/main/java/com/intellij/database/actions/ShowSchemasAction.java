/*
 * Action that opens a popup for choosing which schemas of a local data source are shown, based on
 * the first selected database element. update enables it only when that data source's model is the
 * empty model or a BasicModModel. actionPerformed resolves the same element again, builds the
 * hidden-namespaces popup and positions it from the event's data context.
 */
package com.intellij.database.actions;

import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

public class ShowSchemasAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Takes the first element of the selection, with parents included for group nodes.
    DbElement container = DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(e.getDataContext()).first();
    final LocalDataSource dataSource = container == null ? null : DbImplUtil.getMaybeLocalDataSource(container.getDataSource());
    DasModel model = dataSource == null ? null : dataSource.getModel();
    boolean enabled = model == DasUtil.emptyModel() || model instanceof BasicModModel;
    e.getPresentation().setEnabledAndVisible(enabled);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DbElement container = DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(e.getDataContext()).first();
    
    final LocalDataSource dataSource = container == null ? null : DbImplUtil.getMaybeLocalDataSource(container.getDataSource());
    // There is nothing to show when the element has no local data source.
    if (dataSource == null) return;

    // Passes the element's delegate as the popup's selection only when it is a BasicElement;
    // otherwise the popup gets null.
    BasicElement selection = container.getDelegate() instanceof BasicElement ? (BasicElement)container.getDelegate() : null;
    DataSourceUiUtil.buildHiddenNamespacesPopup(container.getProject(), dataSource, selection)
      .showInBestPositionFor(e.getDataContext());
  }
}
