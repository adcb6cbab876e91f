package com.jetbrains.cidr.cpp.cmake.model.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Typed access to the objects of the File API reply; a required key that is missing or of another kind fails. */
object CMakeApiJsonUtils {
  @JvmStatic
  @Throws(CMakeApiException::class)
  fun getJsonObject(parent: JsonObject, name: String, logger: CMakeApiFailLogger): JsonObject =
    getOptionalJsonObject(parent, name) ?: logger.fail("No object '$name'")

  @JvmStatic
  @Throws(CMakeApiException::class)
  fun getJsonArray(parent: JsonObject, name: String, logger: CMakeApiFailLogger): JsonArray =
    getOptionalJsonArray(parent, name) ?: logger.fail("No array '$name'")

  @JvmStatic
  fun getOptionalJsonObject(parent: JsonObject, name: String): JsonObject? =
    parent.get(name)?.takeIf { it.isJsonObject }?.asJsonObject

  @JvmStatic
  fun getOptionalJsonArray(parent: JsonObject, name: String): JsonArray? =
    parent.get(name)?.takeIf { it.isJsonArray }?.asJsonArray

  /** Maps each element of the array, which must all be objects. */
  @Throws(CMakeApiException::class)
  fun <T> mapObjects(array: JsonArray, name: String, logger: CMakeApiFailLogger, map: (JsonObject) -> T): List<T> =
    array.map { element -> if (element.isJsonObject) map(element.asJsonObject) else logger.fail("An element of '$name' is no object") }
}
