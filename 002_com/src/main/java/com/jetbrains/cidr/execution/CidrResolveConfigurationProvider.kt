package com.jetbrains.cidr.execution

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Tells, for a build system, which files a header is compiled with: the source files that include it (a source file is
 * its own root).
 */
interface CidrResolveConfigurationProvider {
  fun findRoots(project: Project, file: VirtualFile): Collection<VirtualFile>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrResolveConfigurationProvider> = ExtensionPointName.create("cidr.resolveConfigurationProvider")
  }
}
