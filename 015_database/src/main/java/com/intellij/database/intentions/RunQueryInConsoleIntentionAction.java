package com.intellij.database.intentions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.RunnerListPopupStep;
import com.intellij.database.script.PersistenceConsoleProvider.Runner;
import com.intellij.database.util.DbUIUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Runs a query in a console the user chooses: an open console, or a data source, schema or session to open one on. */
public final class RunQueryInConsoleIntentionAction {
  private RunQueryInConsoleIntentionAction() {
  }

  /** Offers the places to run in and runs the chosen one. */
  public static final class Manager {
    private Manager() {
    }

    public static void chooseAndRunRunners(@NotNull List<? extends Runner> runners, @Nullable Editor editor, @Nullable AnActionEvent e) {
      chooseAndRunRunners(DatabaseBundle.message("popup.title.choose.target"), runners, editor, e);
    }

    /** The one runner that may be taken alone runs at once; otherwise a popup lists the runners (and, on a choice, its sub-runners). */
    public static void chooseAndRunRunners(@Nls @NotNull String title, @NotNull List<? extends Runner> runners, @Nullable Editor editor,
                                           @Nullable AnActionEvent e) {
      if (runners.isEmpty()) return;
      if (runners.size() == 1 && runners.get(0).shouldBeChosenIfAlone()) {
        runners.get(0).run();
        return;
      }
      DbUIUtil.showPopup(JBPopupFactory.getInstance().createListPopup(new RunnerListPopupStep(title, RunnerListPopupStep.sortRunners(new ArrayList<>(runners)))), editor, e);
    }
  }
}
