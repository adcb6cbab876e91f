package com.jetbrains.cidr.cpp.cmake.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

/**
 * The console of one CMake profile's tab in the CMake tool window; CMake's messages in it link to their files and lines
 * ([CMakeOutputFilter], paths of the CMake project's folder).
 */
class CMakeConsoleViewImpl(project: Project, val profileName: String) : ConsoleViewImpl(project, true) {
  /** The profile of the console's reloads, when the workspace had collected it as the console was made. */
  val profileInfo: CMakeProfileInfo? = CMakeWorkspace.getInstance(project).getCMakeProfileInfoByName(profileName)

  /** The CMake process the console shows, the last it was attached to. */
  @Volatile
  var processHandler: ProcessHandler? = null

  init {
    addMessageFilter(CMakeOutputFilter(project, profileInfo?.environment, CMakeWorkspace.getInstance(project).projectPath))
  }
}
