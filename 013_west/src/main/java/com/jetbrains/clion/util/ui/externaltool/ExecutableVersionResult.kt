package com.jetbrains.clion.util.ui.externaltool

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import javax.swing.Icon

/** What an external tool's version check found, as its executable field shows it. */
interface ExecutableVersionResult {
  /** The executable field's text while it is empty. */
  fun getEmptyText(): String

  /** The comment under the field. */
  fun getCommentText(): String

  fun getIcon(): Icon
}

/** Runs an executable of the tool to find its version. */
interface ExecutableVersionDetector {
  /** The version of the executable (found at [fullPath] when known), in the environment; null when there is nothing to say. */
  suspend fun detect(project: Project, cppEnvironment: CPPEnvironment, executable: String, fullPath: String?): ExecutableVersionResult?
}
