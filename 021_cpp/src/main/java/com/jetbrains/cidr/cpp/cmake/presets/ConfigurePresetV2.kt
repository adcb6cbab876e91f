package com.jetbrains.cidr.cpp.cmake.presets

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.JBVendorData
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.ValueStrategyPair
import com.jetbrains.cidr.cpp.cmake.parseArchitectureAndVersion
import com.jetbrains.cidr.cpp.toolchains.msvc.MSVCArchAndVersion
import java.nio.file.Path

/** A configure preset of the model, as both readers build it from a presets file. */
class ConfigurePresetV2(
  name: String,
  path: Path,
  hidden: Boolean?,
  inherits: List<String>?,
  displayName: String?,
  description: String? = null,
  environment: Map<String, String?>?,
  cacheVariables: Map<String, ParsedCacheVariable?>?,
  generator: String?,
  binaryDir: MacroString?,
  vendor: JBVendorData? = null,
  vendorMap: Map<String, *>? = null,
  archAndVersion: MSVCArchAndVersion?,
  condition: Condition? = null,
) : ConfigurePreset<ConfigurePresetV2>(name, path, hidden, inherits?.toMutableList(), displayName, description, environment,
                                       vendorMap, cacheVariables, generator, binaryDir, vendor, archAndVersion, condition) {

  /** From the older (gson) reader's preset: a cache variable is a string, a boolean or an object with "type" and "value". */
  constructor(preset: com.jetbrains.cidr.cpp.cmake.presets.v2.ConfigurePreset, path: Path) : this(
    preset.name, path, preset.hidden, preset.inherits, preset.displayName, preset.description, preset.environment,
    preset.cacheVariables?.mapValues { (_, value) ->
      when (value) {
        null -> null
        is Map<*, *> -> ParsedCacheVariable(PresetMacroString(cacheValue(value["value"])), value["type"] as? String)
        else -> ParsedCacheVariable(PresetMacroString(cacheValue(value)), null)
      }
    },
    preset.generator, preset.binaryDir?.let { PresetMacroString(it) }, vendorMap = preset.vendor,
    archAndVersion = parseArchitectureAndVersion(null, preset.architecture.external(), preset.toolset.external()))

  private companion object {
    fun cacheValue(value: Any?): String = when (value) {
      true -> "TRUE"
      false -> "FALSE"
      else -> value.toString()
    }

    fun ValueStrategyPair?.external(): String? = this?.takeIf { it.strategy?.isExternal == true }?.value
  }
}

/** Later schema versions add nothing the model reads beyond the condition, which the first one takes as well. */
typealias ConfigurePresetV3 = ConfigurePresetV2
typealias ConfigurePresetV7 = ConfigurePresetV2
typealias ConfigurePresetV10 = ConfigurePresetV2
