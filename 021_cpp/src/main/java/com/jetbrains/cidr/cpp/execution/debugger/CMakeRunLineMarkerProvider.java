/*
 * Adds a run gutter marker to CMake files in the workspace's project directory when CMake
 * debugging over the debug adapter process is enabled and the selected profile's CMake executable
 * reports a debug protocol. Only the slow marker pass does any work: it picks the active profile,
 * checks the file's location and asks for the protocol. The protocol is cached together with the
 * executable's path, size and modification time. On a cache miss, a background task fills the
 * cache and restarts highlighting of the file, so the marker appears on the next pass.
 */
package com.jetbrains.cidr.cpp.execution.debugger;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.execution.lineMarker.ExecutorAction;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.cpp.CMakeBundle;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration;
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget;
import com.jetbrains.cidr.cpp.toolchains.CMakeExecutableTool;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cmake.psi.CMakeFile;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

public final class CMakeRunLineMarkerProvider extends RunLineMarkerContributor {
  /**
   * When set in test mode, its value is used in place of the cached support info.
   */
  public static final Key<CMakeDebugSupportInfo> TEST_DEBUG_SUPPORT_INFO =
    Key.create("CMakeRunLineMarkerProvider.cmakeDebugSupportInfo");

  /**
   * Written by the background task and read during highlighting, so it is volatile; it stays null
   * until the first query finishes.
   */
  private volatile CMakeDebugSupportInfo myDebugSupportInfo;

  @Override
  public @Nullable Info getInfo(@NotNull PsiElement element) {
    // The fast pass never produces a marker; every check is deferred to getSlowInfo.
    return null;
  }

  @Override
  public @Nullable Info getSlowInfo(@NotNull PsiElement element) {
    if (!CMakeDapDebugProcess.isEnabled()) {
      return null;
    }
    PsiFile file = element.getContainingFile();
    // Requiring the deepest first leaf yields at most one marker per file, placed on its first
    // token.
    if (!(file instanceof CMakeFile) || PsiTreeUtil.getDeepestFirst(file) != element) {
      return null;
    }

    Project project = element.getProject();

    CMakeProfileInfo cmakeProfile = getCMakeProfileInfo(project);
    if (cmakeProfile == null) {
      return null;
    }

    if (!isMainProjectFile(file)) {
      return null;
    }

    // NONE is also returned while the background query is still pending, so the first pass after a
    // cache miss shows no marker.
    if (getCMakeDebugProtocol(cmakeProfile, element.getProject(), file) == CMakeExecutableTool.CMakeDebugProtocol.NONE) {
      return null;
    }

    return new RunLineMarkerContributor.Info(
      AllIcons.RunConfigurations.TestState.Run,
      e -> CMakeBundle.message("cmake.dbg.gutter.icon.tooltip"),
      ExecutorAction.getActions(0)
    );
  }

  /**
   * Any file whose parent directory equals the workspace project path qualifies, so a file in a
   * subdirectory does not; a file without a virtual file or parent directory gives false.
   */
  private static boolean isMainProjectFile(@Nullable PsiFile file) {
    if (file == null) {
      return false;
    }

    Project project = file.getProject();
    CMakeWorkspace cmakeWorkspace = CMakeWorkspace.getInstance(project);
    VirtualFile vfile = file.getVirtualFile();
    VirtualFile dir = vfile != null ? vfile.getParent() : null;
    String dirPath = dir != null ? dir.getPath() : null;
    return dirPath != null && cmakeWorkspace.getProjectPath().equals(Path.of(dirPath));
  }

  /**
   * Returns NONE for a missing or unsupported toolchain, a missing CMake tool, or a cache miss;
   * only a cache hit returns the real protocol.
   */
  private @NotNull CMakeExecutableTool.CMakeDebugProtocol getCMakeDebugProtocol(
    @NotNull CMakeProfileInfo cmakeProfileInfo,
    @NotNull Project project,
    @NotNull PsiFile cmakeFile
  ) {
    CPPEnvironment environment = cmakeProfileInfo.getEnvironment();
    CPPToolchains.Toolchain toolchain = environment != null ? environment.getToolchain() : null;
    if (toolchain == null || !CMakeRunProfileState.isSupportedToolchain(toolchain)) {
      return CMakeExecutableTool.CMakeDebugProtocol.NONE;
    }

    CMakeExecutableTool tool = environment.getCMake();
    if (tool == null) {
      return CMakeExecutableTool.CMakeDebugProtocol.NONE;
    }

    File cmake = tool.getExecutable();

    CMakeDebugSupportInfo testDebugSupportInfo = TestModeFlags.get(TEST_DEBUG_SUPPORT_INFO);
    CMakeDebugSupportInfo debugSupportInfo = testDebugSupportInfo != null ? testDebugSupportInfo : myDebugSupportInfo;

    // All three attributes must match, so replacing or rebuilding the executable at the same path
    // invalidates the cached entry.
    if (debugSupportInfo != null
        && cmake.getPath().equals(debugSupportInfo.cmakePath)
        && cmake.length() == debugSupportInfo.length
        && cmake.lastModified() == debugSupportInfo.lastModified
    ) {
      return debugSupportInfo.debugProtocol;
    }

    // Query the debug protocol in the background and re-highlight the file once it is known
    String title = CMakeBundle.message("cmake.dbg.read.version.progress");
    ProgressManager.getInstance().runProcessWithProgressAsynchronously(new Task.Backgroundable(project, title) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // Replaces any previous entry, so only the most recently queried executable stays cached.
        myDebugSupportInfo = new CMakeDebugSupportInfo(
          cmake.getPath(),
          cmake.length(),
          cmake.lastModified(),
          tool.getDebugProtocol()
        );
        // Restarting analysis of the file runs getSlowInfo again, which now hits the fresh cache
        // entry.
        DaemonCodeAnalyzer.getInstance(project).restart(cmakeFile, this);
      }
    }, new EmptyProgressIndicator());
    return CMakeExecutableTool.CMakeDebugProtocol.NONE;
  }

  /**
   * Returns null before the workspace is initialized; otherwise it looks up the selected build
   * profile by name, or takes the first profile when none is selected.
   */
  static @Nullable CMakeProfileInfo getCMakeProfileInfo(@NotNull Project project) {
    CMakeWorkspace cmakeWorkspace = CMakeWorkspace.getInstance(project);
    if (!cmakeWorkspace.isInitialized()) {
      return null;
    }

    CMakeBuildProfileExecutionTarget selectedProfile = CMakeAppRunConfiguration.getSelectedBuildProfile(project);
    return selectedProfile == null
           ? ContainerUtil.getFirstItem(cmakeWorkspace.getProfileInfos())
           : cmakeWorkspace.getCMakeProfileInfoByName(selectedProfile.getProfileName());
  }

  /**
   * Immutable record pairing an executable's path, size and modification time with the protocol it
   * reported.
   */
  @VisibleForTesting
  public static class CMakeDebugSupportInfo {
    private final String cmakePath;
    private final long length;
    private final long lastModified;
    private final CMakeExecutableTool.CMakeDebugProtocol debugProtocol;

    public CMakeDebugSupportInfo(
      @NotNull String cmakePath,
      long length,
      long lastModified,
      @NotNull CMakeExecutableTool.CMakeDebugProtocol debugProtocol
    ) {
      this.cmakePath = cmakePath;
      this.length = length;
      this.lastModified = lastModified;
      this.debugProtocol = debugProtocol;
    }
  }
}
