package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsListener

/**
 * Reloads the CMake project when a toolchain's CMake environment changes, unless paused: the CMake settings page
 * pauses it while it is open and applies toolchain changes to its profiles itself.
 */
@Service(Service.Level.PROJECT)
class CMakeToolchainsListenerService(private val project: Project) : Disposable {
  @Volatile
  var pauseToolchainsListener: Boolean = false

  init {
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(CPPToolchainsListener.TOPIC, object : CPPToolchainsListener {
      override fun toolchainCMakeEnvironmentChanged(toolchains: Set<CPPToolchains.Toolchain>) {
        if (!pauseToolchainsListener) CMakeWorkspace.getInstance(project).reparseAfterToolchainChange(false)
      }
    })
  }

  override fun dispose() {
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CMakeToolchainsListenerService = project.service()
  }
}
