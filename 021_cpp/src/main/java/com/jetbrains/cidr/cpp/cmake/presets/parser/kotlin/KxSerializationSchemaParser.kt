/*
 * Picks a decoder by schema version. The version is read from the raw text first. The text is then
 * decoded into that version's Schema type and passed to a SchemaVisitor built from the incoming
 * schema and the preset's file, and the visitor's schema becomes the result. Versions 1 through 10
 * are supported, and any other value throws UnsupportedSchemaException. A missing-field error is
 * translated only when the missing field is "name".
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin

import com.jetbrains.cidr.cpp.cmake.presets.PresetContent
import com.jetbrains.cidr.cpp.cmake.presets.Schema
import com.jetbrains.cidr.cpp.cmake.presets.SchemaWithEmptyPresetNamesException
import com.jetbrains.cidr.cpp.cmake.presets.UnsupportedSchemaException
import com.jetbrains.cidr.cpp.cmake.presets.fus.PresetLoadCollector
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.VersionedSchema
import kotlinx.serialization.MissingFieldException

class KxSerializationSchemaParser {
  companion object {

    fun parse(presetContent: PresetContent, schema: Schema): Schema {
      val visitor = SchemaVisitor(schema, presetContent.file)
      val content = presetContent.data
      val version = VersionedSchema.getVersion(content)
      // The version is logged before decoding, so versions that later fail or are unsupported are
      // still counted.
      PresetLoadCollector.PARSE.log(version)

      try {
        return when (version) {
          // Each branch differs only in the serializer's package. A new version needs its own
          // branch here, otherwise it reaches the else case and is rejected.
          1 -> JSON.decodeFromString(com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v1.Schema.serializer(), content).accept(visitor).schema
          2 -> JSON.decodeFromString(com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v2.Schema.serializer(), content).accept(visitor).schema
          3 -> JSON.decodeFromString(com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.Schema.serializer(), content).accept(visitor).schema
          4 -> JSON.decodeFromString(com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4.Schema.serializer(), content).accept(visitor).schema
          5 -> JSON.decodeFromString(com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v5.Schema.serializer(), content).accept(visitor).schema
          6 -> JSON.decodeFromString(com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v6.Schema.serializer(), content).accept(visitor).schema
          7 -> JSON.decodeFromString(com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v7.Schema.serializer(), content).accept(visitor).schema
          8 -> JSON.decodeFromString(com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v8.Schema.serializer(), content).accept(visitor).schema
          9 -> JSON.decodeFromString(com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v9.Schema.serializer(), content).accept(visitor).schema
          10 -> JSON.decodeFromString(com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v10.Schema.serializer(), content).accept(visitor).schema
          else -> throw UnsupportedSchemaException(version)
        }
      }
      catch (ex : MissingFieldException) {
        // Deserialization failed potentially because names are empty
        if (ex.missingFields.contains("name")) {
          throw SchemaWithEmptyPresetNamesException()
        }
        else {
          // Any other missing field propagates as the original exception.
          throw ex
        }
      }
    }
  }
}
