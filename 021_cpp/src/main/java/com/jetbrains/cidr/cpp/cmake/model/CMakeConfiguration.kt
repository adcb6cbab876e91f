package com.jetbrains.cidr.cpp.cmake.model

import com.intellij.openapi.roots.ProjectModelExternalSource
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.lang.OCLanguageKind
import java.io.File
import java.io.Serializable

/** A target in one profile: its build type and directories, its sources with their switches, and what it produces. */
class CMakeConfiguration(
  val profileId: Int,
  val profileName: String,
  val buildType: String,
  val configurationGenerationDir: File,
  val configurationAndTargetGenerationDir: File,
  val perLanguageSettingsMap: Map<OCLanguageKind, CMakeConfigurationSettings>,
  val linkerFlags: List<String>,
  val sourcesMap: Map<File, CMakeFileSettings>,
  val productFile: File?,
  val buildWorkingDir: File,
  val targetType: TargetType,
  val generator: Generator,
  val macroContext: MacroContext,
  val isImported: Boolean,
  val isAbstract: Boolean,
) : UserDataHolderBase(), CidrBuildConfiguration {
  lateinit var target: CMakeTarget
    private set

  /** Whether the target is built (and run) with root privileges. */
  var isElevated: Boolean = false
    private set

  /** A build configuration is known by its profile's name. */
  override fun getName(): String = profileName

  /** This configuration, or a copy of it built with root privileges as asked. */
  fun withIsElevated(elevated: Boolean): CMakeConfiguration {
    if (elevated == isElevated) return this
    val copy = CMakeConfiguration(profileId, profileName, buildType, configurationGenerationDir, configurationAndTargetGenerationDir,
                                  perLanguageSettingsMap, linkerFlags, sourcesMap, productFile, buildWorkingDir, targetType, generator,
                                  macroContext, isImported, isAbstract)
    copy.isElevated = elevated
    if (this::target.isInitialized) copy.initTarget(target)
    return copy
  }

  val sources: Collection<File> get() = sourcesMap.keys

  /** The languages the configuration compiles. */
  val supportedLanguages: Set<OCLanguageKind> get() = perLanguageSettingsMap.keys

  /** The compiler and common switches of a language, when the configuration compiles it. */
  fun getSettings(language: OCLanguageKind): CMakeConfigurationSettings? = perLanguageSettingsMap[language]

  /** The file's language and switches when it is a source of the target. */
  fun getFileSettings(file: File): CMakeFileSettings? = sourcesMap[file]

  /** The build system the configuration comes from. */
  val externalSource: ProjectModelExternalSource get() = CMakeExternalSource

  fun initTarget(target: CMakeTarget) {
    this.target = target
  }

  override fun toString(): String = "$profileName: ${if (this::target.isInitialized) target.name else "?"}"

  private object CMakeExternalSource : ProjectModelExternalSource {
    override fun getDisplayName(): String = "CMake"
    override fun getId(): String = "CMake"
  }

  /** The kinds of targets of the File API's codemodel (`"type"` of a target). */
  enum class TargetType {
    EXECUTABLE, STATIC_LIBRARY, SHARED_LIBRARY, MODULE_LIBRARY, OBJECT_LIBRARY, INTERFACE_LIBRARY, UTILITY, UNKNOWN;

    companion object {
      @JvmStatic
      fun fromString(type: String?): TargetType = entries.firstOrNull { it.name == type } ?: UNKNOWN
    }
  }

  /** The generator the target's build directory was made with. */
  data class Generator(@JvmField val generatorSpec: CMakeGeneratorSpec) : Serializable

  /** The paths the target's macros ($CMakeCurrentProductFile$, ...) stand for. */
  data class MacroContext(val productFile: String?, val buildWorkingDir: String?, val generatedDir: String?)
}
