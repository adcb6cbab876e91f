/*
 * Adds a clickable "debug" inlay to error lines in a CMake console, so the user can start CMake
 * under the debugger for the same profile. Filters are only produced when the CMake DAP debug
 * process is enabled, the console is a CMake console, and its profile's toolchain is supported.
 * getDefaultFilters resolves the profile through findProfile and hands only its name to
 * CMakeDebuggerFilter. The filter marks each error line with a CMakeDebugInlayResult. When the
 * inlay is clicked, it creates a run configuration, looks the profile up again by name in a
 * background task, then starts the debug session on the UI thread.
 */
package com.jetbrains.cidr.cpp.execution.debugger;

import com.intellij.codeInsight.hints.presentation.InlayPresentation;
import com.intellij.codeInsight.hints.presentation.PresentationFactory;
import com.intellij.codeInsight.hints.presentation.PresentationRenderer;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.filters.ConsoleDependentFilterProvider;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.InlayProvider;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;
import com.jetbrains.cidr.cpp.CMakeBundle;
import com.jetbrains.cidr.cpp.cmake.console.CMakeConsoleMessageType;
import com.jetbrains.cidr.cpp.cmake.console.CMakeConsoleViewImpl;
import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputFilter;
import com.jetbrains.cidr.cpp.cmake.model.CMakeModel;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CMakeDebugConsoleFilterProvider extends ConsoleDependentFilterProvider {
  @Override
  public Filter @NotNull [] getDefaultFilters(@NotNull ConsoleView consoleView,
                                              @NotNull Project project,
                                              @NotNull GlobalSearchScope scope) {
    // Each failed check, including a missing profile or environment, falls through to an empty
    // filter array, so the console gets no inlays at all.
    if (CMakeDapDebugProcess.isEnabled() && consoleView instanceof CMakeConsoleViewImpl cmakeConsole) {
      CMakeProfileInfo profileInfo = findProfile(project, cmakeConsole);
      CPPEnvironment env = profileInfo != null ? profileInfo.getEnvironment() : null;
      if (env != null && CMakeRunProfileState.isSupportedToolchain(env.getToolchain())) {
        String profileName = profileInfo.getProfile().getName();
        return new Filter[]{ new CMakeDebuggerFilter(project, profileName) };
      }
    }
    return Filter.EMPTY_ARRAY;
  }

  /**
   * Uses the profile info the console already holds. If there is none, it looks the profile up by
   * the console's profile name, but only once the workspace is initialized; otherwise it returns
   * null.
   */
  private static @Nullable CMakeProfileInfo findProfile(@NotNull Project project, @NotNull CMakeConsoleViewImpl cmakeConsole) {
    CMakeProfileInfo profileInfo = cmakeConsole.getProfileInfo();
    if (profileInfo != null) {
      return profileInfo;
    }
    String profileName = cmakeConsole.getProfileName();
    CMakeWorkspace cmakeWorkspace = CMakeWorkspace.getInstance(project);
    if (!cmakeWorkspace.isInitialized()) {
      return null;
    }
    return cmakeWorkspace.getCMakeProfileInfoByName(profileName);
  }

  /**
   * Stores only the profile name, not the profile info, so the inlay resolves the profile as it
   * exists when clicked.
   */
  static class CMakeDebuggerFilter implements Filter, DumbAware {
    private final Project myProject;
    private final String myCMakeProfileName;

    CMakeDebuggerFilter(@NotNull Project project, @NotNull String profileName) {
      myProject = project;
      myCMakeProfileName = profileName;
    }

    @Override
    public @Nullable Filter.Result applyFilter(@NotNull String line, int entireLength) {
      // Any line that CMakeOutputFilter does not classify as ERROR gets null, meaning the line is
      // left undecorated.
      if (!CMakeConsoleMessageType.ERROR.equals(CMakeOutputFilter.getMessageType(line))) {
        return null;
      }

      // entireLength is the offset just past this line in the whole console text. With
      // entireLength 100, start is 99 and end is 98; the inlay item receives highlight start 98
      // and end 99, a one-character range at the end of the line.
      int start = entireLength - 1;
      int end = start - 1;
      // The result pairs the inlay item with a zero-length item at offset 0 that carries no
      // hyperlink.
      return new Filter.Result(Arrays.asList(
        new CMakeDebugInlayResult(myProject, myCMakeProfileName, end, start),
        new Filter.ResultItem(0, 0, null)
      ));
    }
  }

  /**
   * A result item that the console also asks for an inlay renderer, placed at the item's highlight
   * offsets.
   */
  private static class CMakeDebugInlayResult extends Filter.ResultItem implements InlayProvider {
    private final Project myProject;
    private final String myCMakeProfileName;

    private CMakeDebugInlayResult(@NotNull Project project, @NotNull String cmakeProfileName, int highlightStartOffset, int highlightEndOffset) {
      super(highlightStartOffset, highlightEndOffset, null);
      myProject = project;
      myCMakeProfileName = cmakeProfileName;
    }

    @Override
    public EditorCustomElementRenderer createInlayRenderer(Editor editor) {
      // Builds a small rounded text label that behaves as a link on hover; the lambda is its click
      // handler.
      PresentationFactory presentationFactory = new PresentationFactory(editor);
      final InlayPresentation inlayPresentation = presentationFactory.referenceOnHover(
        presentationFactory.roundWithBackground(
          presentationFactory.smallText(CMakeBundle.message("cmake.dbg.debug.inlay"))
        ),
        (mouseEvent, point) -> {
          // A fresh configuration with an empty name is created from the CMake list factory on
          // every click.
          RunnerAndConfigurationSettings runConfiguration =
            RunManager.getInstance(myProject).createConfiguration("", CMakeListConfigurationType.getInstance().getFactory());
          // tryCast gives null if the factory produced some other configuration class; that case
          // shows the error notification in the else branch.
          CMakeListRunConfiguration configuration = ObjectUtils.tryCast(runConfiguration.getConfiguration(), CMakeListRunConfiguration.class);
          if (configuration != null) {
            // The profile lookup runs as a cancellable background task, so the click handler
            // itself returns at once.
            new Task.Backgroundable(myProject, CMakeBundle.message("cmake.dbg.starting.debugger"), true) {
              @Override
              public void run(@NotNull ProgressIndicator indicator) {
                assert myProject != null;
                CMakeWorkspace cmakeWorkspace = CMakeWorkspace.getInstance(myProject);
                // The profile may have been removed or renamed since the filter was created; a
                // missing profile ends the task with an error notification and nothing is
                // launched.
                CMakeProfileInfo profileInfo = cmakeWorkspace.getCMakeProfileInfoByName(myCMakeProfileName);
                if (profileInfo == null) {
                  XDebuggerManagerImpl.getNotificationGroup()
                    .createNotification(
                      CMakeBundle.message("cmake.dbg.failed.to.find.cmake.profile"),
                      NotificationType.ERROR)
                    .notify(myProject);
                  return;
                }
                CMakeModel model = cmakeWorkspace.getModel();
                // Without a loaded model, the configuration is named "Project".
                String cmakeProjectName = model != null ? model.getProjectName() : "Project";
                configuration.setName(cmakeProjectName);
                // Building the environment and starting the run are deferred to the UI thread, and
                // the lambda uses the profileInfo found in the background.
                ApplicationManager.getApplication().invokeLater(() -> {
                  Executor debugExecutor = DefaultDebugExecutor.getDebugExecutorInstance();
                  ExecutionEnvironmentBuilder environment = ExecutionUtil.createEnvironment(debugExecutor, runConfiguration);
                  // A null builder means no environment could be made for the debug executor, and
                  // the click silently does nothing.
                  if (environment == null) {
                    return;
                  }
                  // The execution target pins the run to the clicked profile, identified by its
                  // name and shown with its display name.
                  environment.target(new CMakeBuildProfileExecutionTarget(myCMakeProfileName, profileInfo.getProfile().getDisplayName()));
                  ExecutionManager.getInstance(myProject).restartRunProfile(environment.build());
                });
              }
            }.queue();
          }
          else {
            XDebuggerManagerImpl.getNotificationGroup()
              .createNotification(CMakeBundle.message("cmake.dbg.failed.to.create.cmake.run.configuration"), NotificationType.ERROR)
              .notify(myProject);
          }
        });
      return new PresentationRenderer(inlayPresentation);
    }
  }
}
