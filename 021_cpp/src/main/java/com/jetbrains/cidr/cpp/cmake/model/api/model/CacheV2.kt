package com.jetbrains.cidr.cpp.cmake.model.api.model

import com.google.gson.JsonObject
import com.jetbrains.cidr.cpp.cmake.model.CMakeVariable
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiException
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiFailLogger
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiJsonUtils

/** The `cache` reply: the build directory's cache variables by name. */
class CacheV2(val variables: Map<String, CMakeVariable>)

@Throws(CMakeApiException::class)
fun readCacheV2(cache: JsonObject, failLogger: CMakeApiFailLogger): CacheV2 {
  val entries = CMakeApiJsonUtils.getJsonArray(cache, "entries", failLogger)
  val variables = CMakeApiJsonUtils.mapObjects(entries, "entries", failLogger) {
    val name = it.get("name")?.asString ?: failLogger.fail("A cache entry has no name")
    CMakeVariable(name, it.get("value")?.asString.orEmpty(), it.get("type")?.asString)
  }
  return CacheV2(variables.associateBy { it.name })
}
