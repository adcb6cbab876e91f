package com.jetbrains.cidr.cpp.cmake.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputConsole;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;

import java.nio.file.Path;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for actions that use CMake generation directory.
 *
 * We support two ways of finding which directory to use for the given action.
 * <ol>
 * <li>If the directory is specified explicitly (and known at action's creation time), we use it always.</li>
 * <li>If the directory is not known at creation time (can be null), we try to find "the current directory" by
 * context. "The" can be "null" if no profile is found for the current output console.</li>
 * </ol>
 */
@ApiStatus.Internal
public abstract class CMakeGenerationDirActionBase extends DumbAwareAction {
  @Nullable private final Path myGenerationDir;

  CMakeGenerationDirActionBase(@Nullable Path generationDir,
                               @NotNull Supplier<String> dynamicText,
                               @NotNull Supplier<String> dynamicDescription,
                               @Nullable Icon icon) {
    super(dynamicText, dynamicDescription, icon);
    myGenerationDir = generationDir;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
      // Enabled only when a directory can be resolved for this event.
      e.getPresentation().setEnabled(findGenerationDir(e) != null);
  }

  /**
   * Update runs on the EDT because findGenerationDir asserts that thread and reads console state
   * from the event.
   */
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  @RequiresEdt()
  @Nullable
  protected Path findGenerationDir(@NotNull AnActionEvent e) {
    ThreadingAssertions.assertEventDispatchThread();

    final Project project = getEventProject(e);
    if (project == null) {
      return null;
    }

    // An explicit directory wins over context, but only once a project exists; with no project the
    // action stays disabled even if a directory was given.
    if (myGenerationDir != null) {
      return myGenerationDir;
    }

    // Before the workspace is initialized no profile can be resolved, so the action is hidden as
    // well as disabled; update() then only re-sets enabled to false, leaving it invisible.
    if (!CMakeWorkspace.getInstance(project).isInitialized()) {
      e.getPresentation().setEnabledAndVisible(false);
      return null;
    }

    // Null when the event's console has no profile, which disables the action.
    final CMakeProfileInfo profile = CMakeOutputConsole.findCurrentConsoleProfile(project, e);
    return profile != null ? profile.getGenerationDir().toPath() : null;
  }
}
