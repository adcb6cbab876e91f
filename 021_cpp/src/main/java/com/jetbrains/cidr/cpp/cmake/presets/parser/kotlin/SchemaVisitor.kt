/*
 * Turns the version-specific preset models from the presets parser into the unified configure and
 * build preset types and stores them in the given Schema, keyed by name. Each visit overload wraps
 * cache variable values, binary directories and condition operands in PresetMacroString. Configure
 * overloads also resolve the MSVC architecture and version from the vendor toolchain, architecture
 * and toolset. Every result goes through a private apply overload that refuses a name already
 * present in the matching schema map. Because the maps are changed in place, the order of visits
 * decides which of two presets with the same name triggers the duplicate-name exception.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin

import com.jetbrains.cidr.cpp.cmake.parseArchitectureAndVersion
import com.jetbrains.cidr.cpp.cmake.presets.BiArgCondition
import com.jetbrains.cidr.cpp.cmake.presets.ConditionType
import com.jetbrains.cidr.cpp.cmake.presets.ConfigurePresetV10
import com.jetbrains.cidr.cpp.cmake.presets.ConfigurePresetV2
import com.jetbrains.cidr.cpp.cmake.presets.ConfigurePresetV3
import com.jetbrains.cidr.cpp.cmake.presets.ConfigurePresetV7
import com.jetbrains.cidr.cpp.cmake.presets.ParsedCacheVariable
import com.jetbrains.cidr.cpp.cmake.presets.PresetMacroString
import com.jetbrains.cidr.cpp.cmake.presets.Schema
import com.jetbrains.cidr.cpp.cmake.presets.SchemaWithDuplicateNamesException
import com.jetbrains.cidr.cpp.cmake.presets.UnknownToolsetException
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.ValueStrategyPair
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v1.ConfigurePreset
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v2.BuildPreset
import com.jetbrains.cidr.cpp.toolchains.msvc.MSVCArchAndVersion

import java.nio.file.Path

/**
 * The path given here is recorded as the file of every preset this visitor builds, and schema is
 * the object whose two maps collect the results.
 */
class SchemaVisitor(val schema: Schema, private val path: Path) {
  /**
   * Maps a v1 configure preset to ConfigurePresetV2; this model has no condition, so none is
   * passed on.
   */
  fun visitConfigurePreset(preset: ConfigurePreset) {
    // Keys whose cache variable is null stay in the map with a null value rather than being
    // dropped; every other entry keeps its type and gets its value wrapped.
    val cacheVariables = preset.cacheVariables.mapValues { (_, cacheVariable) ->
      if (cacheVariable == null) null else {
        ParsedCacheVariable(
          value = PresetMacroString(cacheVariable.value),
          type = cacheVariable.type
        )
      }
    }
    // Architecture and toolset count only when their strategy is external, and this call may throw
    // UnknownToolsetException for an unrecognised toolset.
    val archAndVersion = getArchitectureAndVersion(preset.vendor?.toolchain, preset.architecture, preset.toolset)
    // Throws SchemaWithDuplicateNamesException if a configure preset with this name is already in
    // the schema.
    apply(
      ConfigurePresetV2(
        preset.name,
        path,
        preset.hidden,
        preset.inherits,
        preset.displayName,
        environment = preset.environment,
        cacheVariables = cacheVariables,
        generator = preset.generator,
        binaryDir = preset.binaryDir?.let { PresetMacroString(it) },
        vendor = preset.vendor,
        archAndVersion = archAndVersion,
      )
    )
  }

  /**
   * Same steps as the v1 overload, but the result is a ConfigurePresetV3 and it carries the
   * preset's condition.
   */
  fun visitConfigurePreset(preset: com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.ConfigurePreset) {
    val cacheVariables = preset.cacheVariables.mapValues { (_, cacheVariable) ->
      if (cacheVariable == null) null else {
        ParsedCacheVariable(
          value = PresetMacroString(cacheVariable.value),
          type = cacheVariable.type
        )
      }
    }
    val archAndVersion = getArchitectureAndVersion(preset.vendor?.toolchain, preset.architecture, preset.toolset)

    // Only a two-argument condition is carried over, with its type converted and both sides
    // wrapped; any other kind, or no condition, becomes null. For example, type equals, lhs "a",
    // rhs "b" becomes BiArgCondition(fromV3ConditionType(equals), "a", "b").
    val condition = when (val c = preset.condition) {
      is com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.BiArgCondition -> BiArgCondition(
        ConditionType.fromV3ConditionType(c.type),
        PresetMacroString(c.lhs),
        PresetMacroString(c.rhs),
      )
      else -> null
    }

    apply(
      ConfigurePresetV3(
        preset.name,
        path,
        preset.hidden,
        preset.inherits,
        preset.displayName,
        environment = preset.environment,
        cacheVariables = cacheVariables,
        generator = preset.generator,
        binaryDir = preset.binaryDir?.let { PresetMacroString(it) },
        vendor = preset.vendor,
        archAndVersion = archAndVersion,
        condition = condition,
      )
    )
  }

  /**
   * Same mapping as the v3 overload, producing ConfigurePresetV7; conditions still use the v3
   * condition model.
   */
  fun visitConfigurePreset(preset: com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v7.ConfigurePreset) {
    val cacheVariables = preset.cacheVariables.mapValues { (_, cacheVariable) ->
      if (cacheVariable == null) null else {
        ParsedCacheVariable(
          value = PresetMacroString(cacheVariable.value),
          type = cacheVariable.type
        )
      }
    }
    val archAndVersion = getArchitectureAndVersion(preset.vendor?.toolchain, preset.architecture, preset.toolset)

    val condition = when (val c = preset.condition) {
      is com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.BiArgCondition -> BiArgCondition(
        ConditionType.fromV3ConditionType(c.type),
        PresetMacroString(c.lhs),
        PresetMacroString(c.rhs),
      )
      else -> null
    }

    apply(
      ConfigurePresetV7(
        preset.name,
        path,
        preset.hidden,
        preset.inherits,
        preset.displayName,
        environment = preset.environment,
        cacheVariables = cacheVariables,
        generator = preset.generator,
        binaryDir = preset.binaryDir?.let { PresetMacroString(it) },
        vendor = preset.vendor,
        archAndVersion = archAndVersion,
        condition = condition,
      )
    )
  }

  /**
   * Same mapping as the v7 overload, producing ConfigurePresetV10.
   */
  fun visitConfigurePreset(preset: com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v10.ConfigurePreset) {
    val cacheVariables = preset.cacheVariables.mapValues { (_, cacheVariable) ->
      if (cacheVariable == null) null else ParsedCacheVariable(
        value = PresetMacroString(cacheVariable.value),
        type = cacheVariable.type
      )
    }
    val archAndVersion = getArchitectureAndVersion(preset.vendor?.toolchain, preset.architecture, preset.toolset)

    val condition = when (val c = preset.condition) {
      is com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.BiArgCondition -> BiArgCondition(
        ConditionType.fromV3ConditionType(c.type),
        PresetMacroString(c.lhs),
        PresetMacroString(c.rhs),
      )
      else -> null
    }

    apply(
      ConfigurePresetV10(
        preset.name,
        path,
        preset.hidden,
        preset.inherits,
        preset.displayName,
        environment = preset.environment,
        cacheVariables = cacheVariables,
        generator = preset.generator,
        binaryDir = preset.binaryDir?.let { PresetMacroString(it) },
        vendor = preset.vendor,
        archAndVersion = archAndVersion,
        condition = condition,
      )
    )
  }

  /**
   * Maps a v2 build preset; the v2 model has no condition, so the condition parameter keeps its
   * default.
   */
  fun visitBuildPreset(buildPreset: BuildPreset) {
    val preset = com.jetbrains.cidr.cpp.cmake.presets.BuildPreset(
      name = buildPreset.name,
      file = path,
      hidden = buildPreset.hidden,
      inherits = buildPreset.inherits,
      displayName = buildPreset.displayName,
      environment = buildPreset.environment,
      configurePreset = buildPreset.configurePreset,
      inheritConfigureEnvironment = buildPreset.inheritConfigureEnvironment,
      configuration = buildPreset.configuration,
    )

    apply(preset)
  }

  /**
   * Same as the v2 overload, plus the same two-argument condition mapping used for configure
   * presets.
   */
  fun visitBuildPreset(buildPreset: com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.BuildPreset) {
    val condition = when (val c = buildPreset.condition) {
      is com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.BiArgCondition -> BiArgCondition(
        ConditionType.fromV3ConditionType(c.type),
        PresetMacroString(c.lhs),
        PresetMacroString(c.rhs),
      )
      else -> null
    }

    val preset = com.jetbrains.cidr.cpp.cmake.presets.BuildPreset(
      name = buildPreset.name,
      file = path,
      hidden = buildPreset.hidden,
      inherits = buildPreset.inherits,
      displayName = buildPreset.displayName,
      environment = buildPreset.environment,
      configurePreset = buildPreset.configurePreset,
      inheritConfigureEnvironment = buildPreset.inheritConfigureEnvironment,
      configuration = buildPreset.configuration,
      condition = condition,
    )

    apply(preset)
  }

  /**
   * Same mapping as the v3 overload, for the build presets of versions 4 to 9.
   */
  fun visitBuildPreset(buildPreset: com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4.BuildPreset) {
    val condition = when (val c = buildPreset.condition) {
      is com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.BiArgCondition -> BiArgCondition(
        ConditionType.fromV3ConditionType(c.type),
        PresetMacroString(c.lhs),
        PresetMacroString(c.rhs),
      )
      else -> null
    }

    val preset = com.jetbrains.cidr.cpp.cmake.presets.BuildPreset(
      name = buildPreset.name,
      file = path,
      hidden = buildPreset.hidden,
      inherits = buildPreset.inherits,
      displayName = buildPreset.displayName,
      environment = buildPreset.environment,
      configurePreset = buildPreset.configurePreset,
      inheritConfigureEnvironment = buildPreset.inheritConfigureEnvironment,
      configuration = buildPreset.configuration,
      condition = condition,
    )

    apply(preset)
  }

  /**
   * Same mapping as the v4 overload.
   */
  fun visitBuildPreset(buildPreset: com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v10.BuildPreset) {
    val condition = when (val c = buildPreset.condition) {
      is com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.BiArgCondition -> BiArgCondition(
        ConditionType.fromV3ConditionType(c.type),
        PresetMacroString(c.lhs),
        PresetMacroString(c.rhs),
      )
      else -> null
    }

    val preset = com.jetbrains.cidr.cpp.cmake.presets.BuildPreset(
      name = buildPreset.name,
      file = path,
      hidden = buildPreset.hidden,
      inherits = buildPreset.inherits,
      displayName = buildPreset.displayName,
      environment = buildPreset.environment,
      configurePreset = buildPreset.configurePreset,
      inheritConfigureEnvironment = buildPreset.inheritConfigureEnvironment,
      configuration = buildPreset.configuration,
      condition = condition,
    )

    apply(preset)
  }

  /**
   * Configure presets share one map across all visits, so a name repeated within a file, or one
   * already added to the schema earlier, is rejected.
   */
  private fun apply(preset: com.jetbrains.cidr.cpp.cmake.presets.ConfigurePreset<*>) {
    // The name is checked before writing, so on a duplicate the earlier preset stays in the map
    // and nothing is overwritten.
    if (schema.configurePresetsMap.containsKey(preset.name))
      throw SchemaWithDuplicateNamesException(preset.name)

    schema.configurePresetsMap[preset.name] = preset
  }

  /**
   * Build presets have their own map, so a build preset may share its name with a configure preset
   * without an error.
   */
  private fun apply(preset: com.jetbrains.cidr.cpp.cmake.presets.BuildPreset) {
    if (schema.buildPresetsMap.containsKey(preset.name))
      throw SchemaWithDuplicateNamesException(preset.name)

    schema.buildPresetsMap[preset.name] = preset
  }

  /**
   * Resolves the MSVC architecture and version, and rewraps one specific failure shape as
   * UnknownToolsetException.
   */
  private fun getArchitectureAndVersion(
    toolchainName: String?,
    architecture: ValueStrategyPair?,
    toolset: ValueStrategyPair?
  ): MSVCArchAndVersion {
    try {
      return parseArchitectureAndVersion(
        toolchainName = toolchainName,
        architecture = getValueIfExternal(architecture),
        toolset = getValueIfExternal(toolset),
      )
    }
    catch (ex: IllegalArgumentException) {
      // Only a chain of exactly three IllegalArgumentExceptions, the caught one, its cause and
      // that cause's cause, is turned into UnknownToolsetException. Its message joins the three
      // messages, for example "x: y: z", and the caught exception is kept as its cause. Any
      // shorter chain, or a cause of another type, is rethrown unchanged.
      when (val outerCause = ex.cause) {
        is IllegalArgumentException -> when (val innerCause = outerCause.cause) {
          is IllegalArgumentException -> throw UnknownToolsetException(
            "${ex.message}: ${outerCause.message}: ${innerCause.message}", ex)
          else -> throw ex
        }
        else -> throw ex
      }
    }
  }

  // Only values with an external strategy are passed on to the toolchain parsing.
  private fun getValueIfExternal(pair: ValueStrategyPair?) : String? =
    pair?.takeIf { it.strategy?.isExternal ?: false }?.value
}
