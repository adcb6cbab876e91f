/*
 * Shows the query behind a data grid in a documentation popup. update() enables the action only
 * when the grid has query text. actionPerformed() schedules work on the UI thread that first makes
 * sure the grid's preferred component has focus, and only then opens the popup for the wrapped
 * grid. If focus does not arrive within two seconds, the popup is not shown.
 */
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

public final class ViewQueryAction extends AlignedIconWithTextAction implements DumbAware, GridAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(DataGridUtil.getQueryText(e.getData(DatabaseDataKeys.DATA_GRID_KEY)) != null);
    // Both icons are set to a zero-size empty icon, so the action shows text only, whether enabled
    // or not.
    e.getPresentation().setDisabledIcon(EmptyIcon.ICON_0);
    e.getPresentation().setIcon(EmptyIcon.ICON_0);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    String queryText = DataGridUtil.getQueryText(dataGrid);
    // This repeats the update() check, because the query text may have gone away since the action
    // was shown.
    if (project == null || queryText == null) return;

    ApplicationManager.getApplication().invokeLater(
      () -> doWhenComponentIsFocused(project, dataGrid.getPreferredFocusedComponent(), () -> {
        DocumentationManager.getInstance(project).showJavaDocInfo(DataGridPomTarget.wrapDataGrid(project, dataGrid), null);
      })
    );
  }

  private void doWhenComponentIsFocused(@NotNull Project project, @NotNull JComponent component, @NotNull Runnable runnable) {
    IdeFocusManager.getInstance(project).doWhenFocusSettlesDown(() -> {
      // Once focus settles, the runnable runs at once if the component already owns focus.
      if (IdeFocusManager.getInstance(project).getFocusOwner() == component) {
        runnable.run();
      }
      else {
        // Otherwise a listener waits for the component to gain focus and then requests it.
        FocusListener focusListener = new FocusListener() {
          @Override
          public void focusGained(FocusEvent e) {
            runnable.run();
            // The listener removes itself after the first focus gain, so the runnable runs at most
            // once.
            component.removeFocusListener(this);
          }

          @Override
          public void focusLost(FocusEvent e) {
          }
        };

        component.addFocusListener(focusListener);
        IdeFocusManager.getInstance(project).requestFocus(component, true);
        // After two seconds the listener is removed even if focus never came. A later focus gain
        // then does nothing, and the popup is not shown.
        EdtScheduler.getInstance().schedule((int)TimeUnit.SECONDS.toMillis(2), ModalityState.defaultModalityState(), () -> component.removeFocusListener(focusListener));
      }
    });
  }
}
