/*
 * Expands a target macro to a file path with platform-specific separators, or to an empty string
 * when the subclass resolves no file.
 */
package com.jetbrains.cidr.cpp.cmake

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import java.io.File

abstract class CMakePathMacro(myName: String?, myDescription: String?) : CMakeTargetMacro(myName, myDescription) {
  override fun expand(configuration: CMakeConfiguration, project: Project): String {
    val file = expandPath(configuration, project) ?: return ""
    return FileUtil.toSystemDependentName(file.path)
  }

  protected abstract fun expandPath(configuration: CMakeConfiguration, project: Project): File?
}
