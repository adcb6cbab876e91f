package com.jetbrains.cidr.cpp.cmake.presets

import java.nio.file.Path

/** Why the presets files of a project could not be turned into profiles. */
open class PresetParsingException(message: String?, cause: Throwable? = null) : Exception(message, cause)

class NoPresetFilesException : PresetParsingException("No CMakePresets.json or CMakeUserPresets.json found")

class EmptySchemaException : PresetParsingException("The presets file is empty")

class InvalidSchemaException(cause: Throwable) : PresetParsingException("Invalid presets file: ${cause.message}", cause)

class UnsupportedSchemaException(val version: Int?) : PresetParsingException("Unsupported presets file version: $version")

class NullObjectException(val objectName: String) : PresetParsingException("'$objectName' is null")

class SchemaWithEmptyPresetNamesException : PresetParsingException("A preset has an empty name")

class SchemaWithDuplicateNamesException(val presetName: String) : PresetParsingException("Duplicate preset name: $presetName")

class UnknownToolsetException(message: String, cause: Throwable) : PresetParsingException(message, cause)

class FileParsingException(val file: Path, cause: Throwable) : PresetParsingException("$file: ${cause.message}", cause)

class MacroExpansionException(message: String) : PresetParsingException(message)

class GenericPresetException(message: String) : PresetParsingException(message)

