/*
 * Reads the file sets of a CMake target JSON object into FileSet values; a missing or unrecognized
 * type becomes UNKNOWN.
 */
@file:JvmName("FileSetKt")
package com.jetbrains.cidr.cpp.cmake.model.api.model

import com.google.gson.JsonObject
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiException
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiFailLogger
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiJsonUtils

@Throws(CMakeApiException::class)
fun JsonObject.readFileSets(failLogger: CMakeApiFailLogger): List<FileSet> {
  // An absent "fileSets" array yields an empty list rather than an error.
  val fileSets = CMakeApiJsonUtils.getOptionalJsonArray(this, "fileSets") ?: return emptyList()
  return CMakeApiJsonUtils.mapObjects(fileSets, "fileSets", failLogger) { it.readFileSet() }
}

private fun JsonObject.readFileSet(): FileSet {
  val typeName = get("type")?.asString
  val type =
      try {
        // A missing type falls back to UNKNOWN directly. valueOf is case-sensitive, so names like
        // "headers" or "FOO" throw and are logged below.
        FileSet.FileSetType.valueOf(typeName ?: "UNKNOWN")
      } catch (e: IllegalArgumentException) {
        CPPLog.LOG.debug("Unknown file set type: $typeName")
        FileSet.FileSetType.UNKNOWN
      }
  // Non-primitive array entries are dropped.
  val baseDirectories = CMakeApiJsonUtils.getOptionalJsonArray(this, "baseDirectories")?.mapNotNull {
    if (it.isJsonPrimitive) it.asString else null
  } ?: emptyList()
  return FileSet(type, baseDirectories)
}
