package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The resolve configurations build systems give a file: each registered provider the configurations of its targets
 * the file belongs to.
 */
interface OCResolveConfigurationsProvider {
  fun getAllBuildConfigurationsOfTargetsOfFile(file: VirtualFile, project: Project): Collection<OCResolveConfiguration>
}

object OCResolveConfigurations {
  @JvmField
  val EP_NAME: ExtensionPointName<OCResolveConfigurationsProvider> = ExtensionPointName.create("cidr.resolveConfigurationsProvider")

  /** The configurations of all the targets (in all their build configurations) the file belongs to. */
  @JvmStatic
  fun getAllBuildConfigurationsOfTargetsOfFile(file: VirtualFile, project: Project): Collection<OCResolveConfiguration> =
    EP_NAME.extensionList.flatMap { it.getAllBuildConfigurationsOfTargetsOfFile(file, project) }

  /**
   * The configuration to compile a file with among those it has: the one chosen for it before (none is kept here), else
   * the first; with whether it was the chosen one.
   */
  @JvmStatic
  fun findPreselectedOrSuitableConfiguration(project: Project, configurations: Collection<OCResolveConfiguration>): Pair<OCResolveConfiguration?, Boolean> =
    configurations.firstOrNull() to false
}
