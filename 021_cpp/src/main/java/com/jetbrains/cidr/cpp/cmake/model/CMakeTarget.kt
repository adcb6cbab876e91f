package com.jetbrains.cidr.cpp.cmake.model

import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.io.File
import java.io.Serializable

/** A target of the project (`add_executable`, `add_library`, `add_custom_target`), with its configuration in each profile. */
class CMakeTarget(val projectName: String, override val name: String, val folder: String?, val configurations: List<CMakeConfiguration>)
  : CidrBuildTarget<CMakeConfiguration> {
  override val isExecutable: Boolean get() = configurations.any { it.targetType == CMakeConfiguration.TargetType.EXECUTABLE }

  /** One configuration a profile that defines the target, in the order of the profiles. */
  override fun getBuildConfigurations(): List<CMakeConfiguration> = configurations

  override fun toString(): String = name
}

/** A compiler CMake found: the id it reports and its kind. */
data class CMakeCompiler(val id: String, val compilerKind: OCCompilerKind) : Serializable

/** The compiler and the switches common to a language's sources in a target configuration. */
data class CMakeConfigurationSettings(val compiler: CMakeCompiler, val compilerExecutable: File, val flags: List<String>, val defines: List<String>)

/**
 * A source file's language, the target of its object file in CMake's build files (none: the compiler runs on it directly)
 * and its switches: the compile group's lead switches, its own switches and defines.
 */
data class CMakeFileSettings @JvmOverloads constructor(
  val languageKind: OCLanguageKind?,
  val objectTargetName: String?,
  val leadFlags: List<String>,
  val flags: List<String>,
  val defines: List<String>,
  val isModule: Boolean = false,
)

/** A target as one profile's generation reads it from the File API reply; it becomes a CMakeConfiguration. */
class CMakeProfileTargetInfo(
  @JvmField val environment: CPPEnvironment,
  @JvmField val cmakeListsFile: File?,
  @JvmField val generatedDir: File,
  @JvmField val targetDir: File,
  @JvmField val targetName: String,
  @JvmField val targetType: CMakeConfiguration.TargetType,
  @JvmField val generator: CMakeConfiguration.Generator,
  @JvmField val buildType: String,
  @JvmField val buildWorkingDir: File,
) {
  @JvmField var productFile: File? = null
  @JvmField var sources: Map<File, CMakeFileSettings> = emptyMap()
  @JvmField var linkerFlags: List<String>? = null
  @JvmField var perLanguageSettings: Map<OCLanguageKind, CMakeConfigurationSettings> = emptyMap()
  @JvmField var folder: String? = null
  @JvmField var isAbstract: Boolean = false
}

/** Orders targets as the tool window and the run configurations show them: executables first, then by name. */
class CMakeTargetInfoComparator(private val cmakeListsFile: File) : Comparator<CMakeProfileTargetInfo> {
  override fun compare(o1: CMakeProfileTargetInfo, o2: CMakeProfileTargetInfo): Int =
    compareValuesBy(o1, o2, { it.targetType != CMakeConfiguration.TargetType.EXECUTABLE }, { it.targetName })
}
