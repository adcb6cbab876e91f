/*
 * Models a CMake configure preset and turns it into a CLion CMake profile, resolving its settings
 * lazily across the presets it inherits from. The generator, build directory, toolchain and Python
 * flag each take the value of a preset that lookup finds with that private field set. Cache
 * variables instead merge every level of the chain. Nothing is resolved until first read, and that
 * includes mapping the inherit ids through schema.configurePresetsMap.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.util.SystemInfoRt
import com.intellij.util.asSafely
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.JBVendorData
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.msvc.MSVCArchAndVersion
import java.io.File
import java.nio.file.Path
import java.util.HashMap

@Suppress("UnstableApiUsage")
abstract class ConfigurePreset<T : ConfigurePreset<T>>(name: String,
                                                       path: Path,
                                                       hidden: Boolean?,
                                                       inheritIds: MutableList<String>?,
                                                       displayName: String?,
                                                       description: String?,
                                                       environment: Map<String, String?>?,
                                                       vendor: Map<String, *>?,
                                                       originalCacheVariables: Map<String, ParsedCacheVariable?>?,
                                                       private val generatorInternal: String?,
                                                       private val binaryDirInternal: MacroString?,
                                                       jbVendorData: JBVendorData? = null,
                                                       val archAndVersion: MSVCArchAndVersion? = null,
                                                       condition: Condition? = null)
  : Preset<ConfigurePreset<T>>(name, hidden, inheritIds, displayName, description, environment, vendor, condition, path) {
  /**
   * CLion vendor data wins; otherwise the raw vendor map's "toolchain" entry is used only if it is
   * a String, else null.
   */
  private val toolchainInternal: String? = jbVendorData?.clionData?.toolchain ?: super.vendor[toolchainKey] as? String
  private val enablePythonIntegrationInternal = jbVendorData?.clionData?.enablePythonIntegration
  private val ownCacheVariables = originalCacheVariables ?: emptyMap()

  /**
   * Ids missing from configurePresetsMap are silently dropped rather than failing.
   */
  override val inherits by lazy { inheritIds?.mapNotNull { schema.configurePresetsMap[it] } ?: emptyList() }

  override val generator: String? by lazy {
    lookup { it.generatorInternal != null }?.generatorInternal
  }

  val binaryDir: String? by lazy {
    lookup { it.binaryDirInternal != null }
      ?.binaryDirInternal
      ?.bind(this)
      ?.expand()
  }

  val cacheVariables: Map<String, CacheVariable> by lazy {
    val map = HashMap<String, ParsedCacheVariable?>()
    // Parents first, so that values of inheriting presets override inherited ones
    traverse(Preset.Companion.TraverseDirection.TOP_TO_BOTTOM) { map.putAll(it.ownCacheVariables) }
    // A null value in an inheriting preset first replaces the inherited entry and is then removed
    // here, so a child can unset a parent's variable.
    map
      .filterNot { it.value == null }
      .asSafely<Map<String, ParsedCacheVariable>>()!!
      .mapValues {
        val value = it.value.value
        // MacroString values are bound to this preset; any other parsed value is wrapped as it is.
        if (value is MacroString) CacheVariable(value.bind(this), it.value.type) else CacheVariable(it.value)
      }
  }

  val toolchainName: String? by lazy {
    lookup { it.toolchainInternal != null }?.toolchainInternal
  }

  val enablePythonIntegration: Boolean by lazy {
    // False when no preset in the chain sets the flag.
    lookup { it.enablePythonIntegrationInternal != null }?.enablePythonIntegrationInternal ?: false
  }

  override fun toCMakeProfile(toolchains: List<CPPToolchains.Toolchain>?): CMakeSettings.Profile {
    val appropriateToolchainName = chooseAppropriateToolchain(toolchainName, generator, toolchains)
    return CMakeSettings.Profile()
      .withName(name)
      .withDisplayName(displayName ?: name)
      .withGenerationOptions("--preset \"${name}\"")
      .withFromPreset(true)
      .withGenerationDir(binaryDir?.let { File(it) })
      .withToolchainName(appropriateToolchainName)
      .withNoGenerator(true)
      .withBuildType(buildType)
  }

  /**
   * Read from the merged cache variables, so an inherited CMAKE_BUILD_TYPE counts; null when
   * unset.
   */
  val buildType: String? get() = cacheVariables["CMAKE_BUILD_TYPE"]?.value?.toString()

  companion object {
    private fun chooseAppropriateToolchain(toolchainName: String?, generator: String?, availableToolchains: List<CPPToolchains.Toolchain>?): String? {
      // An explicit toolchain, a generator, a missing list or a non-Windows host keeps
      // toolchainName, which may be null. Otherwise the first MSVC toolchain is chosen. If none is
      // MSVC, the result stays null.
      if (generator != null || toolchainName != null || availableToolchains == null || !SystemInfoRt.isWindows) return toolchainName
      return availableToolchains
               .find { it.toolSetKind == CPPToolSet.Kind.MSVC }
               ?.name
             ?: toolchainName
    }

    private const val toolchainKey = "toolchain"
  }
}
