package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.model.CMakeFileSettings
import com.jetbrains.cidr.execution.CidrResolveConfigurationProvider
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.OCCompilerSettings
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurationsProvider
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.io.File

/**
 * How the sources of a target are compiled in a profile, as the last reload read it from the File API reply: the
 * language's compiler, its common switches and defines, and a source's own.
 */
class CMakeResolveConfiguration(private val project: Project, val configuration: CMakeConfiguration) : OCResolveConfiguration {
  override fun getProject(): Project = project

  override fun getName(): String = "${configuration.target.name} | ${configuration.profileName}"

  override fun getCompilerSettings(kind: OCLanguageKind): OCCompilerSettings = settings(kind, null)

  override fun getCompilerSettings(kind: OCLanguageKind, file: VirtualFile): OCCompilerSettings =
    settings(kind, configuration.getFileSettings(File(file.path)))

  override fun getDeclaredLanguageKind(file: VirtualFile): OCLanguageKind? = configuration.getFileSettings(File(file.path))?.languageKind

  /** The file's switches: its lead switches, the language's common switches, its own, the common defines, its own defines. */
  private fun settings(kind: OCLanguageKind, file: CMakeFileSettings?): OCCompilerSettings {
    val language = configuration.perLanguageSettingsMap[kind]
    val switches = (file?.leadFlags.orEmpty() + language?.flags.orEmpty() + file?.flags.orEmpty() +
                    language?.defines.orEmpty() + file?.defines.orEmpty())
    return object : OCCompilerSettings {
      override fun getCompilerKind(): OCCompilerKind? = language?.compiler?.compilerKind
      override fun getCompilerExecutable(): File? = language?.compilerExecutable
      override fun getCompilerWorkingDir(): File = configuration.buildWorkingDir
      override fun getCompilerSwitches(): CidrCompilerSwitches = CidrCompilerSwitches(switches)
    }
  }

  override fun equals(other: Any?): Boolean = other is CMakeResolveConfiguration && other.configuration == configuration

  override fun hashCode(): Int = configuration.hashCode()
}

/** The targets of the CMake project a file is a source of, in every profile; a source is compiled as itself. */
class CMakeResolveConfigurationsProvider : OCResolveConfigurationsProvider, CidrResolveConfigurationProvider {
  override fun getAllBuildConfigurationsOfTargetsOfFile(file: VirtualFile, project: Project): Collection<OCResolveConfiguration> {
    val ioFile = File(file.path)
    return CMakeWorkspace.getInstance(project).model?.targets.orEmpty()
      .flatMap { it.configurations }
      .filter { it.getFileSettings(ioFile) != null }
      .map { CMakeResolveConfiguration(project, it) }
  }

  override fun findRoots(project: Project, file: VirtualFile): Collection<VirtualFile> =
    if (getAllBuildConfigurationsOfTargetsOfFile(file, project).isEmpty()) emptyList() else listOf(file)
}
