package com.intellij.database.run.actions;

import com.intellij.codeInsight.documentation.DocumentationManager;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridPomTarget;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.actions.AlignedIconWithTextAction;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.util.concurrency.EdtScheduler;
import com.intellij.util.ui.EmptyIcon;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Toolbar action that shows the grid's query text in the documentation popup, enabled only when
 * the grid has query text.
 */
public final class ViewQueryAction extends AlignedIconWithTextAction implements DumbAware, GridAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(DataGridUtil.getQueryText(e.getData(DatabaseDataKeys.DATA_GRID_KEY)) != null);
    // Both icons are empty so the action keeps its aligned text layout without drawing an icon.
    e.getPresentation().setDisabledIcon(EmptyIcon.ICON_0);
    e.getPresentation().setIcon(EmptyIcon.ICON_0);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    String queryText = DataGridUtil.getQueryText(grid);
    // The grid is non-null past this point because query text is only returned for an actual grid.
    if (project == null || queryText == null) return;

    // Deferred so the popup opens after the action event finishes, anchored to the grid's focused
    // component.
    ApplicationManager.getApplication().invokeLater(() -> doWhenComponentIsFocused(
      project, grid.getPreferredFocusedComponent(),
      () -> DocumentationManager.getInstance(project).showJavaDocInfo(DataGridPomTarget.wrapDataGrid(project, grid), null)));
  }

  private void doWhenComponentIsFocused(@NotNull Project project, @NotNull JComponent component, @NotNull Runnable runnable) {
    // Runs the callback at once if the component already owns focus; otherwise it waits for the
    // first focus gain, up to two seconds.
    IdeFocusManager.getInstance(project).doWhenFocusSettlesDown(() -> {
      if (IdeFocusManager.getInstance(project).getFocusOwner() == component) {
        runnable.run();
        return;
      }

      FocusListener focusListener = new FocusListener() {
        @Override
        public void focusGained(FocusEvent e) {
          runnable.run();
          // The listener removes itself so the popup opens only once, even if focus returns later.
          component.removeFocusListener(this);
        }

        @Override
        public void focusLost(FocusEvent e) {
        }
      };

      component.addFocusListener(focusListener);
      IdeFocusManager.getInstance(project).requestFocus(component, true);
      // give up waiting for focus after a short delay
      EdtScheduler.getInstance().schedule((int)TimeUnit.SECONDS.toMillis(2), ModalityState.defaultModalityState(), () -> {
        component.removeFocusListener(focusListener);
      });
    });
  }
}
