/*
 * Shows its child actions only when the context's data sources include a SqlDataSource or a data
 * source that has DDL mappings in the current project. Otherwise, including when there is no event
 * or context, it reports no children, which leaves the group empty.
 */
package com.intellij.database.actions;

import com.intellij.database.dataSource.DdlMappingsManager;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.view.DbContextElements;
import com.intellij.database.view.DbContextElementsKt;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VcsWrapperGroup extends DefaultActionGroup {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    // The check runs each time the children are requested, and EMPTY_ARRAY is returned when
    // nothing qualifies.
    return hasDdlDataSources(e) ? super.getChildren(e) : EMPTY_ARRAY;
  }

  /**
   * Makes two passes over the same data sources: first a cheap type check, then a mappings lookup
   * that needs the project.
   */
  private static boolean hasDdlDataSources(@Nullable AnActionEvent e) {
    DbContextElements<?> cxt = e == null ? null : DbContextElementsKt.getContextElements(e);
    if (cxt == null) return false;
    JBIterable<RawDataSource> dataSources = JBIterable.from(cxt.getDataSources());
    // Any SqlDataSource is enough by itself, without looking at mappings or needing a project.
    for (RawDataSource ds : dataSources) {
      if (ds instanceof SqlDataSource) return true;
    }
    Project project = e.getProject();
    if (project == null) return false;
    DdlMappingsManager mappingsManager = DdlMappingsManager.getInstance(project);
    // A data source qualifies when its unique id has at least one DDL mapping; if none has any,
    // the result is false.
    for (RawDataSource ds : dataSources) {
      if (mappingsManager.findByDataSourceId(ds.getUniqueId()).isNotEmpty()) {
        return true;
      }
    }
    return false;
  }
}
