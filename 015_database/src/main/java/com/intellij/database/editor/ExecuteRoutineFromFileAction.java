/*
 * Action that executes a database routine from a file. It passes procedure and function labels to
 * the shared base class and copies its presentation from the DatabaseView.ExecuteRoutine action.
 * Its icon follows the kind of routine it targets.
 */
package com.intellij.database.editor;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.ActionUtil;

import icons.DatabaseIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExecuteRoutineFromFileAction extends PerformRoutineFromFileActionBase {
  public ExecuteRoutineFromFileAction() {
    super(
      DatabaseBundle.messagePointer("action.DatabaseView.ExecuteRoutine.procedure.text"),
      DatabaseBundle.messagePointer("action.DatabaseView.ExecuteRoutine.function.text")
    );
    ActionUtil.copyFrom(this, "DatabaseView.ExecuteRoutine");
  }

  @Override
  protected Icon getIcon(@NotNull AnActionEvent e, @Nullable BasicRoutine routine) {
    DasRoutine.Kind routineKind = routine != null ? routine.getRoutineKind() : null;
    // Only a FUNCTION routine gets the function icon; a procedure, any other kind, or a null
    // routine shows the procedure run icon.
    return routineKind == DasRoutine.Kind.FUNCTION ? DatabaseIcons.FunctionRun : DatabaseIcons.ProcedureRun;
  }
}
