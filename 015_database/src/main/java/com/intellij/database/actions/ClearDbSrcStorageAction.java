/*
 * Empties the stored source text of one data source's model. `update` and `actionPerformed` both
 * resolve the model with `getModel`. The action shows only when the context holds exactly one data
 * source whose model is a `BasicModModel`. The clearing runs in a background task, inside
 * `performSrcOperation`.
 */
package com.intellij.database.actions;

import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.DbContextDataSourceElements;
import com.intellij.database.view.DbContextElementsKt;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClearDbSrcStorageAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    BasicModModel model = getModel(e);
    e.getPresentation().setEnabledAndVisible(model != null);
  }

  private static @Nullable BasicModModel getModel(@NotNull AnActionEvent e) {
    DbContextDataSourceElements<?> elements = DbContextElementsKt.getSingleDsContextElements(e);
    // Returns null when the context does not resolve to a single data source, or when its model is
    // not a `BasicModModel`, since `tryCast` gives null on a type mismatch.
    return elements == null ? null : ObjectUtils.tryCast(elements.getDataSource().getModel(), BasicModModel.class);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    BasicModModel model = getModel(e);
    // The context can change after `update`, so a missing model ends the action quietly.
    if (model == null) return;
    // The task is titled with the action's text and cannot be cancelled (`false`), so `clear` is
    // not stopped midway.
    new Task.Backgroundable(e.getProject(), e.getPresentation().getText(), false) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        DbImplUtilCore.performSrcOperation(null, model, ModalityState.defaultModalityState(), false, () -> {
          model.getTextStorage().clear();
        });
      }
    }.queue();
  }
}
