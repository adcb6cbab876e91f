/*
 * Data-bus hook-up for a Session that listens on the session's message bus and treats two cell
 * values as equal whenever GridCellEditorHelper.areValuesEqual does.
 */
package com.intellij.database.datagrid;

import com.intellij.database.run.session.Session;
import com.intellij.database.run.ui.grid.editors.GridCellEditorHelper;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class JpaGridDataHookUp extends DataBusGridDataHookUp {
  protected JpaGridDataHookUp(@NotNull Project project, final @NotNull Session session) {
    super(project, session.getMessageBus(), (v1, v2, hookUp) -> {
      return GridCellEditorHelper.areValuesEqual(v1, v2);
    }, null);
  }
}
