package com.intellij.database.dataSource.url.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Component;

/** The driver link of the URL editor: the data source's driver with its icon; a click lists the drivers to switch to. */
final class ChooseDriverAction extends DumbAwareAction {
  private final DynamicJdbcUrlEditor myEditor;

  ChooseDriverAction(@NotNull DynamicJdbcUrlEditor editor) {
    myEditor = editor;
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Pair<Icon, String> name = myEditor.getDriverName();
    e.getPresentation().setIcon(name.first);
    e.getPresentation().setText(name.second);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    JBPopup popup = myEditor.onDriverLinkClicked();
    Component source = e.getInputEvent() == null ? null : e.getInputEvent().getComponent();
    if (source != null) popup.showUnderneathOf(source);
    else popup.showInBestPositionFor(e.getDataContext());
  }

  /** A toolbar of the link for the panel it acts on. */
  @NotNull ActionToolbar wrapInToolbar(@NotNull JComponent target) {
    ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("DataSourceDriverLink", new DefaultActionGroup(this), true);
    toolbar.setTargetComponent(target);
    return toolbar;
  }
}
