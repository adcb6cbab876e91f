/*
 * Adds a debug-style action that, for the data source of the first selected database element,
 * walks every object in that data source's model and looks up its virtual file. The update and
 * perform paths both resolve the data source through getDataSource, so the action is offered only
 * when a selection leads to a DbDataSourceImpl.
 */
package com.intellij.database.actions;

import com.intellij.database.psi.DbDataSourceImpl;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills the virtual file cache for every element of the selected data source.
 */
@SuppressWarnings("ComponentNotRegistered")
public class FillDbFilesCacheInternalAction extends DumbAwareAction {

  /**
   * Runs update on a background thread, so getDataSource and the data source lookup there stay off
   * the UI thread.
   */
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DbDataSourceImpl dataSource = getDataSource(e.getDataContext());
    // Shown and enabled only when DbImplUtil finds a maybe-local data source for the resolved one.
    boolean visible = DbImplUtil.getMaybeLocalDataSource(dataSource) != null;
    e.getPresentation().setEnabledAndVisible(visible);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DbDataSourceImpl dataSource = getDataSource(e.getDataContext());
    // Guards against a selection whose data source is missing or not a DbDataSourceImpl.
    if (dataSource == null) return;

    // Each model node is mapped to its DbElement through findElement, filterMap drops nodes with
    // no element, and findFile is called only for its effect on the file cache, its result being
    // discarded.
    dataSource.getModel().traverser().traverse().filterMap(dataSource::findElement).forEach(o -> DatabaseElementVirtualFileImpl.findFile(o, true));
  }

  static @Nullable DbDataSourceImpl getDataSource(@Nullable DataContext context) {
    // Only the first selected element counts; with an empty selection first() gives null.
    DbElement element = DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(context).first();
    // tryCast yields null when the data source is of another type, which callers treat as "no data
    // source".
    return element == null ? null : ObjectUtils.tryCast(element.getDataSource(), DbDataSourceImpl.class);
  }
}
