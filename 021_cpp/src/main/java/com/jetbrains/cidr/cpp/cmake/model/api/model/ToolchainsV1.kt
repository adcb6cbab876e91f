package com.jetbrains.cidr.cpp.cmake.model.api.model

import com.google.gson.JsonObject
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiException
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiFailLogger
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiJsonUtils

/** The compiler CMake found for a language: its path, its id (GNU, Clang, MSVC, NVIDIA...), its target and implicit framework dirs. */
class CompilerV1(val path: String?, val id: String?, val target: String?, val implicitLinkFrameworkDirectories: List<String>)

/** A language's toolchain: the compiler and the source extensions CMake gives to it. */
class ToolchainV1(val language: String, val compiler: CompilerV1, val sourceFileExtensions: List<String>)

/** The `toolchains` reply. */
class ToolchainsV1(val toolchains: List<ToolchainV1>)

private fun JsonObject.strings(name: String): List<String> =
  CMakeApiJsonUtils.getOptionalJsonArray(this, name)?.mapNotNull { if (it.isJsonPrimitive) it.asString else null } ?: emptyList()

@Throws(CMakeApiException::class)
fun readToolchainsV1(toolchains: JsonObject, failLogger: CMakeApiFailLogger): ToolchainsV1 {
  val array = CMakeApiJsonUtils.getJsonArray(toolchains, "toolchains", failLogger)
  return ToolchainsV1(CMakeApiJsonUtils.mapObjects(array, "toolchains", failLogger) {
    val language = it.get("language")?.asString ?: failLogger.fail("A toolchain has no language")
    val compiler = CMakeApiJsonUtils.getJsonObject(it, "compiler", failLogger)
    val implicit = CMakeApiJsonUtils.getOptionalJsonObject(compiler, "implicit")
    ToolchainV1(language,
                CompilerV1(compiler.get("path")?.asString, compiler.get("id")?.asString, compiler.get("target")?.asString,
                           implicit?.strings("linkFrameworkDirectories") ?: emptyList()),
                it.strings("sourceFileExtensions"))
  })
}
