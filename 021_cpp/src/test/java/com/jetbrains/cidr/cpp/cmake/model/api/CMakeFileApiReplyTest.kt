package com.jetbrains.cidr.cpp.cmake.model.api

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.idea.Main
import com.jetbrains.cidr.cpp.cmake.CMakeRunner
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.model.CMakeCacheFile
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorSpec
import com.jetbrains.cidr.cpp.cmake.model.api.model.readCacheV2
import com.jetbrains.cidr.cpp.cmake.model.api.model.readFilesV1
import com.jetbrains.cidr.cpp.cmake.model.api.model.readToolchainsV1
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * Debian's CMake generates a project after the registered runner steps prepared its build directory (the File API
 * query); the reply is read as a reload reads it.
 */
class CMakeFileApiReplyTest {
  @Test
  fun replyOfRealCMakeRun(@TempDir dir: Path) {
    Files.writeString(dir.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.16)\nproject(demo C)\nadd_library(util STATIC util.c)\nadd_executable(app main.c)\ntarget_link_libraries(app util)\n")
    Files.writeString(dir.resolve("util.c"), "int util(void) { return 1; }\n")
    Files.writeString(dir.resolve("main.c"), "int util(void);\nint main(void) { return util(); }\n")
    val build = dir.resolve("build")
    val environment = CPPEnvironment(CPPToolchains.Toolchain("Default", CPPToolSet.Kind.SYSTEM, null, CPPDebugger.bundledGdb()))
    val spec = CMakeGeneratorSpec.createDefaultLegacyGeneratorSpec(environment.toolSet, false)

    val project = Main.start(dir)
    var parameters = CMakeRunnerStep.Parameters(environment, dir, build, listOf("-G", spec.asCommandLineOption()), true, emptyMap()) {}
    try {
      CMakeRunnerStep.EP_NAME.extensionList.forEach { parameters = it.modifyParameters(project, parameters) }
      CMakeRunnerStep.EP_NAME.extensionList.forEach { it.beforeGeneration(project, parameters) }
    }
    finally {
      project.close()
    }
    val output = CMakeRunner.runCMake(parameters)

    assertEquals(0, output.exitCode, output.diagnostics)
    val replyDir = build.resolve(".cmake/api/v1/reply")
    val index = Files.list(replyDir).filter { it.fileName.toString().startsWith("index-") }.findFirst().get()
    val reply = read(index).getAsJsonObject("reply")
    fun replyFile(kind: String): JsonObject = read(replyDir.resolve(reply.getAsJsonObject(kind).get("jsonFile").asString))
    val logger = CMakeApiFailLogger()

    val cache = readCacheV2(replyFile("cache-v2"), logger)
    assertEquals("demo", cache.variables["CMAKE_PROJECT_NAME"]?.value)
    assertEquals(spec, CMakeGeneratorSpec.readGeneratorFromCMakeCache(CMakeCacheFile(build.resolve("CMakeCache.txt"), "UTF-8")))
    val inputs = readFilesV1(replyFile("cmakeFiles-v1"), logger).descriptors
    assertTrue(inputs.any { it.path == "CMakeLists.txt" && !it.isCMake && !it.isGenerated })
    assertTrue(inputs.any { it.isCMake })
    val c = readToolchainsV1(replyFile("toolchains-v1"), logger).toolchains.single { it.language == "C" }
    assertEquals("GNU", c.compiler.id)
    assertTrue(c.sourceFileExtensions.contains("c"))
    assertFalse(c.compiler.path.isNullOrEmpty())

    logger.pushScope("codemodel")
    val failure = assertThrows(CMakeApiException::class.java) { CMakeApiJsonUtils.getJsonArray(replyFile("codemodel-v2"), "targets", logger) }
    assertEquals("codemodel: No array 'targets'", failure.message)
  }

  private fun read(file: Path): JsonObject = JsonParser.parseString(Files.readString(file)).asJsonObject
}
