package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin

import kotlinx.serialization.json.Json

/** The JSON reader of the presets files: keys of later schema versions or of vendors are skipped. */
internal val JSON: Json = Json { ignoreUnknownKeys = true }
