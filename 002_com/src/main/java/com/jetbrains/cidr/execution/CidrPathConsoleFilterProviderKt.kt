/*
 * Builds a path-with-offset console filter for a toolchain looked up by name, falling back to
 * defaultToolchain when the lookup gives null, with the project's base directory as root.
 */
@file:JvmName("CidrPathConsoleFilterProviderKt")

package com.jetbrains.cidr.execution

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

import java.nio.file.Path
import java.nio.file.Paths

internal fun getFilterForToolchain(toolchainNameOrNull: String?, project: Project): CidrPathWithOffsetConsoleFilter {
  val toolchains = CPPToolchains.getInstance()
  val toolchainOrNull = (toolchains.getToolchainByNameOrDefault(toolchainNameOrNull)
                         ?: toolchains.defaultToolchain)
  val projectDir: Path? = project.basePath?.let { Paths.get(it) }

  // With no toolchain at all, a plain CidrToolEnvironment stands in; projectDir stays null when
  // the project has no base path.
  val environment = if (toolchainOrNull != null)
    CPPEnvironment(toolchainOrNull, project, projectDir?.toFile())
  else
    CidrToolEnvironment()
  return CidrPathWithOffsetConsoleFilter(project, environment, projectDir)
}
