/*
 * Opens a file as a scripted table when a data loader is registered for it. update shows the
 * action only when DataLoaderManager finds a loader for the context's virtual file.
 * actionPerformed repeats that lookup and opens the table editor with the loader it finds. Without
 * a file, a loader or a project, nothing happens.
 */
package com.intellij.database.actions;

import com.intellij.database.loaders.DataLoader;
import com.intellij.grid.scripting.impl.DataLoaderManager;
import com.intellij.grid.scripting.impl.ScriptedTableFileEditorProvider;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class ViewAsTableAction extends DumbAwareAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    var file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    // The lookup is the same one actionPerformed uses, so whenever the action is visible, a loader
    // exists for that file.
    DataLoader<?> loader = file == null ? null : DataLoaderManager.getInstance().findDataLoader(file, false);
    e.getPresentation().setEnabledAndVisible(loader != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    var file =  e.getData(CommonDataKeys.VIRTUAL_FILE);
    // The loader is looked up again rather than carried over from update, so the action acts on
    // the context at the moment it runs.
    DataLoader<?> loader = file == null ? null : DataLoaderManager.getInstance().findDataLoader(file, false);
    if (project != null && loader != null) {
      ScriptedTableFileEditorProvider.openEditor(project, file, loader);
    }
  }
}
