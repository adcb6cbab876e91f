/*
 * Loads the directory of a selected CMakeLists.txt as a CMake project of one flavor, and offers a
 * file chooser that links a chosen CMakeLists.txt directly. update shows the action only when a
 * project is open, the selection resolves to a loadable directory, and either no CMake workspace
 * is initialized yet or the stored flavor equals this action's flavor. actionPerformed hands off
 * to handleProjectLoad on a background coroutine, which runs the subclass hook, records the
 * flavor, initializes application info and then links the directory.
 */
package com.jetbrains.cidr.cpp.cmake.actions.base

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.CidrProjectApplicationVersion
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class LoadFlavorProjectActionBase(protected val flavor: CMakeFlavor) : DumbAwareAction() {
  init {
    templatePresentation.text = CMakeBundle.message("cmake.action.loadProject.text", flavor.projectType)
  }

  override fun update(e: AnActionEvent) {
    val project = getEventProject(e)

    // The flavor comparison only applies once the CMake workspace is initialized; before that, an
    // action of any flavor is offered.
    e.presentation.isEnabledAndVisible = project != null &&
                                         getProjectDirToLoad(e) != null &&
                                         (!CMakeWorkspace.getInstance(project).isInitialized ||
                                          CMakeProjectFlavorService.getInstance(project).flavor == flavor)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update is evaluated off the UI thread, so the workspace and selection checks it makes do not
    // block the UI.
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = getEventProject(e) ?: return
    val projectDirToLoad = getProjectDirToLoad(e) ?: return

    e.coroutineScope.launch(Dispatchers.Default) {
      handleProjectLoad(project, projectDirToLoad)
    }
  }

  /**
   * Steps run in sequence: the subclass hook sees the new directory before the flavor is stored
   * and before the workspace links it.
   */
  suspend fun handleProjectLoad(project: Project, projectDirToLoad: File) {
    prepareForProjectLoad(project, projectDirToLoad)
    CMakeProjectFlavorService.getInstanceAsync(project).flavor = flavor
    CidrProjectApplicationVersion.getInstanceAsync(project).initializeApplicationInfo()
    CMakeWorkspace.getInstanceAsync(project).linkCMakeProject(projectDirToLoad)
  }

  /**
   * Empty by default; subclasses override it to act on the directory before loading.
   */
  open suspend fun prepareForProjectLoad(project: Project, newProjectDir: File) {
  }

  companion object {
    // The directory of the selected CMakeLists.txt, unless it is already the loaded project
    private fun getProjectDirToLoad(e: AnActionEvent): File? {
      val project = AnAction.getEventProject(e) ?: return null
      // Any failing step yields null. For example, with the workspace initialized at /src/app,
      // selecting /src/app/CMakeLists.txt gives null, while /src/app/lib/CMakeLists.txt gives
      // /src/app/lib.
      return project
        .takeIf(::canLoadWorkspace)
        ?.let { e.getData(CommonDataKeys.VIRTUAL_FILE) }
        ?.takeIf { isCMakeLists(it) }
        ?.let { VfsUtilCore.virtualToIoFile(it.parent) }
        ?.takeUnless { parentDir ->
          CMakeWorkspace.getInstance(project).run {
            isInitialized && FileUtil.filesEqual(projectPath.toFile(), parentDir)
          }
        }
    }

    fun isCMakeLists(file: VirtualFile?): Boolean =
      file != null && !file.isDirectory && FileUtil.namesEqual(file.name, "CMakeLists.txt")

    fun canLoadWorkspace(project: Project?): Boolean {
      if (project == null || project.isDisposed) return false
      val workspaces = CidrWorkspace.getInitializedWorkspaces(project)
      if (workspaces.any { it is CMakeWorkspace }) return true

      // Initialized workspaces that are all non-CMake block loading; none at all, or any CMake
      // one, allows it.
      return workspaces.isEmpty()
    }

    fun selectAndLoadCMakeProject(project: Project) {
      // Only single files can be picked, and isFileSelectable further limits them to
      // CMakeLists.txt.
      val descriptor = object : FileChooserDescriptor(true, false, false, false, false, false) {
        override fun isFileSelectable(file: VirtualFile?): Boolean =
          super.isFileSelectable(file) && isCMakeLists(file)
      }
      val workspace = CMakeWorkspace.getInstance(project)
      val projectDir = workspace.effectiveContentRoot
      FileChooser.chooseFile(descriptor, project, projectDir) { file ->
        workspace.coroutineScope.launch {
          // Here the chosen file itself is passed, whereas handleProjectLoad passes its parent
          // directory.
          workspace.linkCMakeProject(VfsUtilCore.virtualToIoFile(file))
        }
      }
    }
  }
}
