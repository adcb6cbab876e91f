/*
 * Builds a menu group with one child action per script file that SchemaScripts finds under a
 * plugin's script directory. Each child runs its script against the data context of the invoking
 * event. The group is shown only when SchemaScripts reports scripts as available there. Subclasses
 * can swap the directory and plugin id through the two getters. EditScriptsAction opens the
 * default directory in the IDE.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabasePluginId;
import com.intellij.database.extensions.SchemaScripts;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunExtensionScriptActionGroup extends ActionGroup implements DumbAware {
  private static final String SCRIPTS_DIRECTORY = "schema";

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update and child computation run on a background thread, so they must not touch UI state.
    return ActionUpdateThread.BGT;
  }

  protected @NotNull String getScriptsDirectory() {
    return SCRIPTS_DIRECTORY;
  }

  protected @NotNull PluginId getPluginId() {
    return DatabasePluginId.get();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // One check drives both enabled and visible, so the group is hidden entirely whenever scripts
    // are unavailable.
    e.getPresentation().setEnabledAndVisible(SchemaScripts.areAvailableIn(e.getDataContext()));
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    // Without an event no children are listed.
    if (e == null) return AnAction.EMPTY_ARRAY;
    // Creates one RunScriptAction per script path, in the order that getScriptFiles returns them.
    return ContainerUtil.map2Array(SchemaScripts.getScriptFiles(getPluginId(), getScriptsDirectory()),
                                   AnAction.EMPTY_ARRAY, RunScriptAction::new);
  }

  private static final class EditScriptsAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      if (project == null) return;

      // Uses the constants directly rather than the overridable getters, so it always opens the
      // database plugin's default directory.
      Path scriptsDirectory = SchemaScripts.getScriptsDirectory(DatabasePluginId.get(), SCRIPTS_DIRECTORY);
      VirtualFile scriptsFile = scriptsDirectory == null ? null :
                                LocalFileSystem.getInstance().refreshAndFindFileByNioFile(scriptsDirectory);
      if (scriptsFile == null) return;

      // Offset -1 opens the directory without a position, and true requests focus.
      PsiNavigationSupport.getInstance().createNavigatable(project, scriptsFile, -1).navigate(true);
    }
  }

  private static final class RunScriptAction extends DumbAwareAction {
    private final @NotNull Path myScript;

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    private RunScriptAction(@NotNull Path script) {
      // The menu text is only the file name, with mnemonic characters escaped so that they show
      // literally.
      super(StringUtil.escapeMnemonics(script.getFileName().toString()),
            DatabaseBundle.message("action.RunScriptAction.description"), null);
      myScript = script;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      SchemaScripts.runScript(e.getDataContext(), myScript);
    }
  }
}
