package com.intellij.database.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.DumbAwareAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

/** Copies the value an aggregator computed over the grid's selected cells (a sum, a count...) as the view showing it gives it. */
public final class CopyAggregatorResult extends DumbAwareAction {
  private final Supplier<@Nullable String> myResult;

  public CopyAggregatorResult(@NotNull Supplier<@Nullable String> result) {
    myResult = result;
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(myResult.get() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    String result = myResult.get();
    if (result != null) CopyPasteManager.copyTextToClipboard(result);
  }
}
