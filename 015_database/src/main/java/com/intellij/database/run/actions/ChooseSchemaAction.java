package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.SearchPathStorage;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Chooses the schema (the current namespace of the search path) a console runs its statements in. */
public class ChooseSchemaAction extends AnAction implements DumbAware {
  public ChooseSchemaAction() {
    super(DatabaseBundle.message("choose.schema"));
  }

  /** Switches a new console to the search path kept for its file, once the console is set up. */
  public static void scheduleSavedSchemaSwitch(@NotNull JdbcConsole console) {
    SearchPath saved = SearchPathStorage.getInstance(console.getProject()).getSelectedSearchPath(console.getVirtualFile(), console.getDataSource());
    if (saved == null || saved.isEmpty()) return;
    ApplicationManager.getApplication().invokeLater(() -> {
      if (console.isValid() && !saved.equals(console.getSearchPath())) console.switchSchema(saved, false);
    });
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(JdbcConsole.findConsole(e) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    actionPerformed(e, null);
  }

  /** Shows the namespaces of the console's data source; the chosen one becomes the console's schema, then onChosen runs. */
  public void actionPerformed(@NotNull AnActionEvent e, @Nullable Runnable onChosen) {
    JdbcConsole console = JdbcConsole.findConsole(e);
    if (console == null) return;
    List<ObjectPath> paths = console.getDataSource().getModel().traverser().filter(DasNamespace.class)
      .filterMap(ObjectPaths::of).toList();
    if (paths.isEmpty()) return;
    JBPopupFactory.getInstance().createPopupChooserBuilder(paths)
      .setNamerForFiltering(ObjectPath::getDisplayName)
      .setSelectedValue(SearchPath.getCurrent(console.getSearchPath()), true)
      .setItemChosenCallback(path -> {
        SearchPath current = console.getSearchPath();
        console.switchSchema(current == null ? SearchPath.of(path, new ObjectPath[0]) : current.withCurrent(path), true);
        if (onChosen != null) onChosen.run();
      })
      .createPopup()
      .showInBestPositionFor(e.getDataContext());
  }
}
