package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** The C/C++ view of the project's build systems: which of their resolve configurations build a file. */
@Service(Service.Level.PROJECT)
class OCWorkspace(private val project: Project) {
  /** The configurations of the targets the file is a source of, in all their build configurations. */
  fun getConfigurationsForFile(file: VirtualFile): Collection<OCResolveConfiguration> =
    OCResolveConfigurations.getAllBuildConfigurationsOfTargetsOfFile(file, project)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): OCWorkspace = project.service()
  }
}
