/*
 * Supplies the CMake tool window, whose visibility follows the CMake workspace's initialized state
 * and whose icon reflects reload progress. The content is only an empty panel. init checks
 * availability once, then repeats the check on every workspace initialized or shutdown event.
 * Reload start and finish events switch the live icon on and off through the project's icon status
 * service, on the EDT.
 */
package com.jetbrains.cidr.cpp.cmake.console

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.jetbrains.cidr.cpp.cmake.console.toolwindow.CMakeToolWindowIconStatusService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceListener
import javax.swing.JPanel

/**
 * CMake tool window factory. Tool window is available [shouldBeAvailable] when workspace is initialized.
 */
class CMakeToolWindowFactory : ToolWindowFactory, DumbAware {

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    toolWindow.contentManager.apply {
      // Adds a blank panel with no display name that cannot be locked.
      addContent(factory.createContent(JPanel(), null, false))
    }
  }

  /**
   * Reads the workspace flag only when called, so it must be re-run after workspace events, which
   * updateAvailability does.
   */
  override fun shouldBeAvailable(project: Project): Boolean =
    CMakeWorkspace.getInstance(project).isInitialized


  override fun init(toolWindow: ToolWindow) {
    val project = (toolWindow as ToolWindowEx).project
    // Checks once before subscribing, so a workspace initialized before init still makes the
    // window available.
    updateAvailability(project, toolWindow)
    project.messageBus.connect().subscribe(CidrWorkspaceListener.TOPIC, object : CidrWorkspaceListener {
      override fun initialized(workspace: CidrWorkspace) {
        updateAvailability(project, toolWindow)
      }

      override fun shutdown(workspace: CidrWorkspace) {
        updateAvailability(project, toolWindow)
      }
    })

    // Ties this connection to the CMake workspace as its disposable, so the reload callbacks stop
    // when that workspace is disposed.
    project.messageBus.connect(CMakeWorkspace.getInstance(project)).subscribe(CMakeWorkspaceListener.TOPIC,
                                                                             object : CMakeWorkspaceListener {

      override fun reloadingStarted() {
        //todo: think about synchronization with the selected tab.
        runInEdt {
          CMakeToolWindowIconStatusService.getInstance(project).activateIcon()
        }
      }

      // Ignores canceled, so the live icon is cleared whether or not the reload finished normally.
      override fun reloadingFinished(canceled: Boolean) {
        runInEdt {
          CMakeToolWindowIconStatusService.getInstance(project).deactivateIcon()
        }
      }

    })
  }

  @Suppress("UnstableApiUsage")
  fun updateAvailability(project: Project, toolWindow: ToolWindow) =
    runInEdt(ModalityState.nonModal()) {
      // The check runs later on the EDT in the non-modal state, when the project or window may
      // already be disposed, so it skips setAvailable in that case.
      if (!project.isDisposed && !toolWindow.isDisposed) {
        toolWindow.setAvailable(shouldBeAvailable(project))
      }
    }

  companion object {
    /**
     * CMakeToolWindowListener compares event window ids against this value.
     */
    const val TOOLWINDOW_ID = "CMake"
  }
}
