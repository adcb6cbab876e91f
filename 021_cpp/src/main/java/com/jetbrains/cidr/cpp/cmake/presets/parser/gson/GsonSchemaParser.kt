/*
 * Parses a CMake presets JSON text into a Schema by first reading only its version, then
 * deserializing the full text with Gson into the v2 or v3 model class and walking it with
 * SchemaVisitor. SchemaVisitor hands each configure preset, then each build preset, to a per-kind
 * visitor that wraps it with the file path and stores it in the Schema's name-keyed maps.
 * Configure presets are stored first so that build presets are built against the complete
 * configurePresetsMap. Null names, duplicate names per kind, missing required arrays and versions
 * other than 2 or 3 are rejected with exceptions.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.gson

import com.google.gson.Gson
import com.jetbrains.cidr.cpp.cmake.presets.ConfigurePresetV2
import com.jetbrains.cidr.cpp.cmake.presets.ConfigurePresetV3
import com.jetbrains.cidr.cpp.cmake.presets.EmptySchemaException
import com.jetbrains.cidr.cpp.cmake.presets.NullObjectException
import com.jetbrains.cidr.cpp.cmake.presets.PresetContent
import com.jetbrains.cidr.cpp.cmake.presets.Schema
import com.jetbrains.cidr.cpp.cmake.presets.SchemaWithDuplicateNamesException
import com.jetbrains.cidr.cpp.cmake.presets.SchemaWithEmptyPresetNamesException
import com.jetbrains.cidr.cpp.cmake.presets.UnsupportedSchemaException
import com.jetbrains.cidr.cpp.cmake.presets.fus.PresetLoadCollector
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.VersionedSchema
import com.jetbrains.cidr.cpp.cmake.presets.v2.BuildPreset
import org.jetbrains.annotations.ApiStatus
import java.nio.file.Path

class GsonSchemaParser {
  companion object {
    fun parse(schema: Schema, presetContent: PresetContent) {
      val content = presetContent.data

      // Null content yields a null version, which falls to the else branch and becomes
      // UnsupportedSchemaException(null); the same happens for a file without a version field.
      when (val version = readSchemaVersion(content)) {
        2 ->
          SchemaVisitor(schema, presetContent.file).visit(Gson().fromJson(content, com.jetbrains.cidr.cpp.cmake.presets.v2.Schema::class.java))
        3 ->
          SchemaVisitor(schema, presetContent.file).visit(Gson().fromJson(content, com.jetbrains.cidr.cpp.cmake.presets.v3.Schema::class.java))
        else -> throw UnsupportedSchemaException(version)
      }
    }

    @Throws(EmptySchemaException::class)
    @Deprecated("to be removed")
    private fun readSchemaVersion(content: String?): Int? {
      if (content == null) return null
      // Deserializes into VersionedSchema only to read the version. Gson returns null for empty
      // text, which becomes EmptySchemaException.
      val versionedSchema = Gson().fromJson(content, VersionedSchema::class.java)
      if (versionedSchema == null) throw EmptySchemaException()

      // Logged before the version is checked, so unsupported versions are counted too.
      PresetLoadCollector.PARSE.log(versionedSchema.version ?: -1)

      return versionedSchema.version
    }
  }

  @Deprecated("to be removed")
  private class ConfigurePresetVisitor(private val schema: Schema, private val path: Path) {
    fun visit(preset: com.jetbrains.cidr.cpp.cmake.presets.v2.ConfigurePreset) {
      // Nameless presets are rejected before wrapping, because the name is the map key.
      if (preset.name == null) throw SchemaWithEmptyPresetNamesException()
      apply(ConfigurePresetV2(preset, path))
    }

    fun visit(preset: com.jetbrains.cidr.cpp.cmake.presets.v3.ConfigurePreset) {
      if (preset.name == null) throw SchemaWithEmptyPresetNamesException()
      apply(ConfigurePresetV3(preset, path))
    }

    private fun apply(preset: com.jetbrains.cidr.cpp.cmake.presets.ConfigurePreset<*>) {
      // Names must be unique among configure presets; on a repeat the map keeps the first entry
      // and the call throws.
      if (schema.configurePresetsMap.containsKey(preset.name)) {
        throw SchemaWithDuplicateNamesException(preset.name)
      }
      schema.configurePresetsMap[preset.name] = preset
    }
  }

  @Deprecated("to be removed")
  private class BuildPresetVisitor(private val schema: Schema, private val path: Path) {
    fun visit(preset: BuildPreset) {
      if (preset.name == null) throw SchemaWithEmptyPresetNamesException()
      // The build preset is given the configure map, which SchemaVisitor has filled completely
      // before any build preset is visited.
      apply(com.jetbrains.cidr.cpp.cmake.presets.BuildPreset(preset, schema.configurePresetsMap, path))
    }

    fun visit(preset: com.jetbrains.cidr.cpp.cmake.presets.v3.BuildPreset) {
      if (preset.name == null) throw SchemaWithEmptyPresetNamesException()
      apply(com.jetbrains.cidr.cpp.cmake.presets.BuildPreset(preset, schema.configurePresetsMap, path))
    }

    private fun apply(preset: com.jetbrains.cidr.cpp.cmake.presets.BuildPreset) {
      // Build preset names are checked only against other build presets, so a build preset may
      // share a name with a configure preset.
      if (schema.buildPresetsMap.containsKey(preset.name)) {
        throw SchemaWithDuplicateNamesException(preset.name)
      }
      schema.buildPresetsMap[preset.name] = preset
    }
  }

  @Deprecated("to be removed")
  @ApiStatus.ScheduledForRemoval
  class SchemaVisitor(schema: Schema, file: Path) {
    /**
     * Both visitors write into the same Schema and tag entries with the same file path.
     */
    private val configurePresetVisitor: ConfigurePresetVisitor = ConfigurePresetVisitor(schema, file)
    private val buildPresetVisitor: BuildPresetVisitor = BuildPresetVisitor(schema, file)

    /**
     * configurePresets is required and a missing array throws NullObjectException; a missing
     * buildPresets array adds no build presets. A null element in either array fails at the
     * non-null assertion.
     */
    fun visit(schema: com.jetbrains.cidr.cpp.cmake.presets.v2.Schema?) {
      if (schema == null) throw NullObjectException("schema")

      schema.getConfigurePresets()?.forEach {
        configurePresetVisitor.visit(it!!)
      } ?: throw NullObjectException("configurePresets")
      // Runs only after every configure preset is stored; reversing the order would hand build
      // presets an incomplete configure map.
      schema.getBuildPresets()?.forEach { buildPresetVisitor.visit(it!!) }
    }

    fun visit(schema: com.jetbrains.cidr.cpp.cmake.presets.v3.Schema?) {
      if (schema == null) throw NullObjectException("schema")

      schema.getConfigurePresets()?.forEach {
        configurePresetVisitor.visit(it!!)
      } ?: throw NullObjectException("configurePresets")
      schema.getBuildPresets()?.forEach { buildPresetVisitor.visit(it!!) }
    }
  }
}
