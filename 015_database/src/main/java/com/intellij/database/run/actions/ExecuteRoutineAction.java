/*
 * Action that runs a database routine. The base class receives two message pointers, giving
 * separate action texts for procedures and for functions.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.psi.DbRoutine;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecuteRoutineAction extends PerformRoutineActionBase {
  public ExecuteRoutineAction() {
    super(DatabaseBundle.messagePointer("action.DatabaseView.ExecuteRoutine.procedure.text"),
          DatabaseBundle.messagePointer("action.DatabaseView.ExecuteRoutine.function.text"));
  }

  @Override
  @Nullable
  protected ActionData getActionData(@NotNull AnActionEvent e) {
    // The event's routine is unwrapped and kept only if it is a BasicRoutine, otherwise null is
    // returned. A kept routine is paired with the data source of the original, wrapped routine.
    DbRoutine routine = getDbRoutine(e);
    BasicRoutine basicRoutine = ObjectUtils.tryCast(DbImplUtilCore.unwrap(routine), BasicRoutine.class);
    return basicRoutine == null ? null : new PerformActionData(routine.getDataSource(), basicRoutine);
  }
}
