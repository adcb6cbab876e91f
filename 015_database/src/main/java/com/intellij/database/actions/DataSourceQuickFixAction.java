/*
 * Builds a dynamic action group that offers fixes for configuration problems of the data source in
 * context. Each time the group is shown, getChildren validates that data source. It drops problems
 * at the silent level and problems whose fix cannot run without UI, and wraps every remaining fix
 * in an action whose icon shows the severity. Running one of those actions executes the fix as a
 * background task, then clears the PSI caches on the UI thread.
 */
package com.intellij.database.actions;

import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.dataSource.validation.DatabaseConfigValidator;
import com.intellij.database.dataSource.validation.FixWithProgress;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.psi.PsiElement;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataSourceQuickFixAction extends ActionGroup {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Children are computed on a background thread, which suits the validation done in
    // getChildren.
    return ActionUpdateThread.BGT;
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    // A null event or a PSI element that is not a DbDataSource both give an empty group.
    PsiElement psiElement = e == null ? null : e.getData(CommonDataKeys.PSI_ELEMENT);
    DbDataSource dataSource = ObjectUtils.tryCast(psiElement, DbDataSource.class);
    if (dataSource == null) return AnAction.EMPTY_ARRAY;
    Set<DataSourceProblem> problems = DatabaseConfigValidator.getProblems(dataSource.getProject(),
                                                                          dataSource.getName(),
                                                                          dataSource.getDelegate(),
                                                                          null);
    // mapNotNull drops every problem mapped to null, so the group lists only fixes that can run
    // unattended; their order follows the set's iteration order.
    return ContainerUtil.mapNotNull(problems, p -> {
      if (p.getLevel() == DataSourceProblem.Level.SILENT) return null;
      FixWithProgress fix = p.getFix();
      return fix != null && fix.canBeExecutedWithoutUI() ? new MyFixAction(fix, dataSource, p.getLevel()) : null;
    }).toArray(AnAction.EMPTY_ARRAY);
  }

  /**
   * Holds one fix and its data source so it can run later, outside the getChildren call that
   * created it.
   */
  private static class MyFixAction extends AnAction {
    private final FixWithProgress myFix;
    private final DbDataSource myDataSource;

    MyFixAction(FixWithProgress fix, DbDataSource dataSource, @NotNull DataSourceProblem.Level level) {
      // The name is passed as a supplier, so the menu text is read from the fix when shown; the
      // icon is fixed at construction.
      super(fix::getName, getIcon(level));
      myFix = fix;
      myDataSource = dataSource;
    }

    private static @Nullable Icon getIcon(@NotNull DataSourceProblem.Level level) {
      // Errors and warnings get their standard icons; any other level gets none.
      return level == DataSourceProblem.Level.ERROR ? AllIcons.General.Error
             : level == DataSourceProblem.Level.WARNING ? AllIcons.General.Warning : null;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      new Task.Backgroundable(myDataSource.getProject(), myFix.getName()) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          // The fix does its work on the background thread and reports through this indicator.
          myFix.run(indicator, null);
          ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), () -> {
            // Caches are cleared only after the fix has returned, and on the UI thread, so later
            // reads see the changed configuration.
            DbPsiFacade.getInstance(myDataSource.getProject()).clearCaches();
          });
        }
      }.queue();
    }
  }
}
