package com.jetbrains.cidr.cpp.cmake.model.api.model

import com.google.gson.JsonObject
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiException
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiFailLogger
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiJsonUtils

/** An input of the CMake run: a CMakeLists.txt or script of the project, a file CMake generated, or one of CMake's own modules. */
data class FileV1(val path: String, val isGenerated: Boolean, val isExternal: Boolean, val isCMake: Boolean)

/** The `cmakeFiles` reply: every file the CMake run read. */
class FilesV1(val descriptors: List<FileV1>) {
  val files: List<String> get() = descriptors.map { it.path }
  val inputs: Map<String, FileV1> = descriptors.associateBy { it.path }
}

private fun JsonObject.flag(name: String): Boolean = get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false

@Throws(CMakeApiException::class)
fun readFilesV1(cmakeFiles: JsonObject, failLogger: CMakeApiFailLogger): FilesV1 {
  val inputs = CMakeApiJsonUtils.getJsonArray(cmakeFiles, "inputs", failLogger)
  return FilesV1(CMakeApiJsonUtils.mapObjects(inputs, "inputs", failLogger) {
    val path = it.get("path")?.asString ?: failLogger.fail("An input has no path")
    FileV1(path, it.flag("isGenerated"), it.flag("isExternal"), it.flag("isCMake"))
  })
}
