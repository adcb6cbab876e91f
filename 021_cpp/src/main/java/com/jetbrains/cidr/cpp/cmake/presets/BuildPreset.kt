/*
 * Models a CMake build preset loaded from a presets file, built from the reader's arguments or
 * from a version 2 or version 3 schema object. Each constructor parameter ending in Internal holds
 * only what this preset declares itself. The public values are resolved lazily: a lookup walks
 * this preset and its inherited build presets bottom to top and takes the first one that sets the
 * field. The referenced configure preset is found through the schema's configure preset map.
 * Environment, enablement, generator, binary directory and the generated IDE profile all build on
 * that configure preset, and the build command-line flags are assembled from jobs, clean-first and
 * native tool options.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorType
import com.jetbrains.cidr.cpp.cmake.presets.Preset.Companion.TraverseDirection
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import java.nio.file.Path
import com.jetbrains.cidr.cpp.cmake.presets.v2.BuildPreset as BuildPresetV2
import com.jetbrains.cidr.cpp.cmake.presets.v3.BuildPreset as BuildPresetV3

/**
 * A null Internal value means this preset leaves the field unset, so the inheritance lookups can
 * take the value from a parent instead.
 */
class BuildPreset(
  name: String,
  path: Path,
  hidden: Boolean? = null,
  inheritIds: List<String>? = null,
  displayName: String? = null,
  description: String? = null,
  environment: Map<String, String?>? = null,
  vendor: Map<String, Any?>? = null,
  private val configurePresetInternal: String? = null,
  private val jobsInternal: Int? = null,
  private val configurationInternal: String? = null,
  private val inheritConfigureEnvironmentInternal: Boolean? = null,
  private val cleanFirstInternal: Boolean? = null,
  private val nativeToolOptionsInternal: List<String>? = null,
  condition: Condition? = null
) : Preset<BuildPreset>(name, hidden, inheritIds, displayName, description, environment, vendor, condition, path) {
  /** The form the presets file reader (SchemaVisitor) builds it in. */
  constructor(name: String, file: Path, hidden: Boolean?, inherits: List<String>, displayName: String?,
              environment: Map<String, String?>, configurePreset: String?, inheritConfigureEnvironment: Boolean?,
              configuration: String?, condition: Condition? = null) : this(
    name = name, path = file, hidden = hidden, inheritIds = inherits, displayName = displayName, environment = environment,
    configurePresetInternal = configurePreset, configurationInternal = configuration,
    inheritConfigureEnvironmentInternal = inheritConfigureEnvironment, condition = condition)

  /**
   * A hidden value of null becomes false here. A configure preset name that is not a key of
   * configurePresets is stored as null, so the getter then searches the inherited presets for one.
   */
  @Suppress("MemberVisibilityCanBePrivate")
  constructor(buildPreset: BuildPresetV2,
              configurePresets: Map<String, ConfigurePreset<*>>,
              path: Path) : this(
    name = buildPreset.name,
    path = path,
    hidden = buildPreset.hidden ?: false,
    inheritIds = buildPreset.inherits,
    displayName = buildPreset.displayName,
    description = buildPreset.description,
    environment = buildPreset.environment,
    vendor = buildPreset.vendor,
    configurePresetInternal = configurePresets[buildPreset.configurePreset]?.name,
    jobsInternal = buildPreset.jobs,
    configurationInternal = buildPreset.configuration,
    inheritConfigureEnvironmentInternal = buildPreset.inheritConfigureEnvironment,
    cleanFirstInternal = buildPreset.cleanFirst,
    nativeToolOptionsInternal = buildPreset.nativeToolOptions
  )

  /**
   * Does the same mapping as the version 2 constructor, including the false default for hidden and
   * the check of the configure preset name against configurePresets.
   */
  constructor(buildPreset: BuildPresetV3,
              configurePresets: Map<String, ConfigurePreset<*>>,
              path: Path) : this(
    name = buildPreset.name,
    path = path,
    hidden = buildPreset.hidden ?: false,
    inheritIds = buildPreset.inherits,
    displayName = buildPreset.displayName,
    description = buildPreset.description,
    environment = buildPreset.environment,
    vendor = buildPreset.vendor,
    configurePresetInternal = configurePresets[buildPreset.configurePreset]?.name,
    jobsInternal = buildPreset.jobs,
    configurationInternal = buildPreset.configuration,
    inheritConfigureEnvironmentInternal = buildPreset.inheritConfigureEnvironment,
    cleanFirstInternal = buildPreset.cleanFirst,
    nativeToolOptionsInternal = buildPreset.nativeToolOptions
  )

  /**
   * Defaults to true when no preset in the inheritance chain sets it.
   */
  private val inheritConfigureEnvironment: Boolean by lazy {
    lookup<BuildPreset>(TraverseDirection.BOTTOM_TO_TOP) { it.inheritConfigureEnvironmentInternal != null }
      ?.inheritConfigureEnvironmentInternal ?: true
  }

  private val cleanFirst: Boolean by lazy {
    lookup<BuildPreset>(TraverseDirection.BOTTOM_TO_TOP) { it.cleanFirstInternal != null }
      ?.cleanFirstInternal ?: false
  }

  /**
   * Each option is wrapped with this preset, so that its macros expand in this preset's context
   * when buildOptions reads it.
   */
  private val nativeToolOptions: List<MacroString> by lazy {
    lookup<BuildPreset>(TraverseDirection.BOTTOM_TO_TOP) { it.nativeToolOptionsInternal != null }
      ?.nativeToolOptionsInternal?.map { PresetMacroString(it, this) } ?: emptyList()
  }

  @Suppress("MemberVisibilityCanBePrivate")
  val configurePreset: ConfigurePreset<*> by lazy {
    // Throws MissingConfigurePresetException when no preset in the chain names a configure preset.
    // Throws IncorrectConfigurePresetException when the name is not in the schema map.
    val definedAt = lookup<BuildPreset>(TraverseDirection.BOTTOM_TO_TOP) { it.configurePresetInternal != null }
    val configurePresetName = definedAt?.configurePresetInternal ?: throw MissingConfigurePresetException(this)
    schema.configurePresetsMap[configurePresetName]
    ?: throw IncorrectConfigurePresetException(this, configurePresetName)
  }

  override val inherits: List<BuildPreset> by lazy {
    // Inherited ids with no matching build preset are dropped without an error.
    inheritIds?.mapNotNull {
      schema.buildPresetsMap[it]
    } ?: emptyList()
  }

  val jobs: Int? by lazy {
    lookup<BuildPreset>(TraverseDirection.BOTTOM_TO_TOP) { it.jobsInternal != null }
      ?.jobsInternal
  }

  val configuration: String? by lazy {
    lookup<BuildPreset>(TraverseDirection.BOTTOM_TO_TOP) { it.configurationInternal != null }
      ?.configurationInternal
  }

  /**
   * For example, if the configure preset sets FOO=a and BAR=b and this preset sets BAR to null,
   * the inherited part keeps only FOO. Values from this preset are then put on top.
   */
  override val environment: Map<String, MacroString> by lazy {
    val environment = HashMap<String, MacroString>()
    if (inheritConfigureEnvironment) {
      // Variables explicitly set to null in this preset are not inherited from the configure preset
      val nullValueKeys = environmentWithNullValues.filterValues { it == null }.keys
      environment.putAll(configurePreset.environment.filterNot { it.key in nullValueKeys })
    }
    // This is put after the configure preset's values, so this preset's own values win on shared
    // keys.
    environment.putAll(super.environment)
    environment
  }

  override val enabled: Boolean by lazy {
    // A missing or unknown configure preset turns the preset disabled instead of letting the
    // exception escape. Otherwise the preset follows the configure preset's own enabled state.
    if (super.enabled) {
      val preset = try {
        configurePreset
      }
      catch (e: MissingConfigurePresetException) {
        null
      }
      catch (e: IncorrectConfigurePresetException) {
        null
      }
      preset?.enabled ?: false
    } else false
  }

  override fun toCMakeProfile(toolchains: List<CPPToolchains.Toolchain>?): CMakeSettings.Profile {
    // For example, configure preset "default" and build preset "dbg" give the name "default -
    // dbg".
    val presetName = "${configurePreset.name} - $name"
    return configurePreset.toCMakeProfile(toolchains)
      .withName(presetName)
      .withDisplayName(displayName ?: presetName)
      .withBuildOptions("--preset \"$name\"")
      .let { profile ->
        configuration?.let {
          // For single-configuration generators the configure preset's build type is kept.
          // Otherwise the configuration becomes the build type, with known names written in their
          // standard case.
          if (isSingleConfigurationPreset(configurePreset)) profile
          else profile.withBuildType(asCMakeBuildType(it))
        } ?: profile
      }
  }

  /**
   * Gives an empty string when the configure preset has no binary directory.
   */
  val binaryDir: String
    get() = configurePreset.binaryDir ?: ""

  override val generator: String
    get() = configurePreset.generator ?: ""

  val buildOptions: String?
    get() {
      val options = mutableListOf<String>()
      jobs?.let { options.add("-j $it") }
      if (cleanFirst) {
        options.add("--clean-first")
      }
      if (nativeToolOptions.isNotEmpty()) {
        options.add(nativeToolOptions.joinToString(" ", prefix = nativeBuildOptionsPrefix) { it.expand() })
      }
      // For example, jobs 4, clean-first set and the native option -v give "-j 4 --clean-first --
      // -v". Gives null when nothing is set.
      return options.takeIf(MutableList<String>::isNotEmpty)?.joinToString(" ")
    }

  companion object {
    private const val nativeBuildOptionsPrefix = "-- "

    /**
     * Matches the four standard build types without regard to case, so "debug" becomes "Debug".
     * Any other value is returned unchanged.
     */
    private fun asCMakeBuildType(buildType: String): String {
      return when {
        StringUtil.equalsIgnoreCase(buildType, "Debug") -> "Debug"
        StringUtil.equalsIgnoreCase(buildType, "Release") -> "Release"
        StringUtil.equalsIgnoreCase(buildType, "RelWithDebInfo") -> "RelWithDebInfo"
        StringUtil.equalsIgnoreCase(buildType, "MinSizeRel") -> "MinSizeRel"
        else -> buildType
      }
    }

    private fun isSingleConfigurationPreset(configurePreset: ConfigurePreset<*>): Boolean {
      // A configure preset with no generator is not treated as single-configuration, so its
      // configuration still sets the build type.
      val generator = configurePreset.generator ?: return false
      val cmakeGenerator = CMakeGeneratorType.fromGeneratorSpec(generator)
      return CMakeGeneratorType.isSingleConfigurationGenerator(cmakeGenerator)
    }
  }
}
