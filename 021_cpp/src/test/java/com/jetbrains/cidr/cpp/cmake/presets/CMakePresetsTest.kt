package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.idea.Main
import com.intellij.openapi.components.service
import com.jetbrains.cidr.cpp.cmake.presets.problems.PresetProblemReportingService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileEnvironmentContributor
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** A project's presets files read by its preset loader into expanded configure and build presets, then profiles at its opening. */
class CMakePresetsTest {
  @Test
  fun presetsOfTheProject(@TempDir dir: Path) {
    Files.writeString(dir.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.16)\nproject(demo C)\nadd_executable(app main.c)\n")
    Files.writeString(dir.resolve("main.c"), "int main(void) { return 0; }\n")
    Files.writeString(dir.resolve("CMakePresets.json"), """
      {
        "version": 3,
        // comments are allowed
        "configurePresets": [
          {"name": "base", "hidden": true, "binaryDir": "${'$'}{sourceDir}/build/${'$'}{presetName}",
           "environment": {"FLAVOR": "fast", "ROOT": "${'$'}env{HOME}/sdk"},
           "cacheVariables": {"CMAKE_BUILD_TYPE": "Debug", "WITH_TESTS": true},
           "condition": {"type": "equals", "lhs": "${'$'}env{FLAVOR}", "rhs": "fast"}},
          {"name": "dev", "inherits": "base", "displayName": "Development", "cacheVariables": {"CMAKE_BUILD_TYPE": "RelWithDebInfo"}},
          {"name": "slow", "inherits": ["base"], "environment": {"FLAVOR": "slow"}},
          {"name": "loop", "environment": {"A": "${'$'}env{B}", "B": "${'$'}env{A}"}, "binaryDir": "${'$'}env{A}"}
        ],
        "buildPresets": [
          {"name": "dev-release", "configurePreset": "dev", "configuration": "release"},
          {"name": "orphan", "configurePreset": "missing"}
        ]
      }
    """.trimIndent())
    Files.writeString(dir.resolve("CMakeUserPresets.json"), """{"version": 4, "include": ["more/extra.json"]}""")
    Files.createDirectories(dir.resolve("more"))
    Files.writeString(dir.resolve("more/extra.json"), """{"version": 4, "configurePresets": [{"name": "extra", "inherits": "dev"}]}""")

    val project = Main.start(dir)
    try {
      val schema = project.service<CMakePresetLoader>().loadProjectSchema()
      val dev = schema.configurePresetsMap.getValue("dev")
      assertEquals("$dir/build/dev", dev.binaryDir)
      assertEquals("RelWithDebInfo", dev.buildType)
      assertEquals("TRUE", dev.cacheVariables.getValue("WITH_TESTS").value)
      assertEquals(System.getenv("HOME") + "/sdk", dev.environment.getValue("ROOT").expand())
      assertTrue(dev.enabled)
      assertFalse(schema.configurePresetsMap.getValue("slow").enabled)
      assertEquals("$dir/build/extra", schema.configurePresetsMap.getValue("extra").binaryDir)
      val orphan = schema.buildPresetsMap.getValue("orphan")
      assertFalse(orphan.enabled)
      assertThrows(IncorrectConfigurePresetException::class.java) { orphan.toCMakeProfile() }

      val build = schema.buildPresetsMap.getValue("dev-release").toCMakeProfile()
      assertEquals(listOf("dev - dev-release", "--preset \"dev\"", "--preset \"dev-release\"", "Release", File("$dir/build/dev")),
                   listOf(build.name, build.generationOptions, build.buildOptions, build.buildType, build.generationDir))
      assertThrows(CircularReferenceInMacroException::class.java) { schema.configurePresetsMap.getValue("loop").toCMakeProfile() }

      // at the project's opening the enabled, not hidden presets became profiles, and the circular one a problem
      CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      assertEquals(listOf("dev", "dev - dev-release", "extra"), CMakeWorkspace.getInstance(project).settings.profiles.filter { it.fromPreset }.map { it.name })
      val problem = project.service<PresetProblemReportingService>().problems.single()
      assertEquals("loop", problem.preset?.name)
      assertTrue(problem.description.contains("circular"))
      // the registered contributor gives a preset profile's environment the preset's variables, for its builds and runs
      val workspace = CMakeWorkspace.getInstance(project)
      val devInfo = workspace.getCMakeProfileInfoByName("dev")!!
      CMakeProfileEnvironmentContributor.EP.extensionList.forEach {
        it.contribute(project, devInfo, devInfo.environment!!, workspace.model!!.targets.single().configurations.single())
      }
      assertEquals("fast", devInfo.environment!!.environment["FLAVOR"])
    }
    finally {
      project.close()
    }
  }

  @Test
  fun lineCommentHoldingSlashesAndQuotesIsCutWhole(@TempDir dir: Path) {
    val file = dir.resolve("CMakePresets.json")
    Files.writeString(file, "{\"version\": 3, \"x\": \"a//b\"} // see \"url\" // http://host\n")
    assertEquals("{\"version\": 3, \"x\": \"a//b\"} \n", FilePresetContent(file).data)
  }

  @Test
  fun buildPresetOfVersionFourWithAFalseConditionIsDisabled(@TempDir dir: Path) {
    val file = dir.resolve("CMakePresets.json")
    Files.writeString(file, """{"version": 4, "configurePresets": [{"name": "dev"}], "buildPresets": [
      {"name": "off", "configurePreset": "dev", "condition": {"type": "equals", "lhs": "a", "rhs": "b"}}]}""")
    assertFalse(Schema.loadFrom(dir, listOf(FilePresetContent(file))).buildPresetsMap.getValue("off").enabled)
  }

  @Test
  fun olderReaderTakesAFileWithoutBuildPresets(@TempDir dir: Path) {
    val file = dir.resolve("CMakePresets.json")
    Files.writeString(file, """{"version": 3, "configurePresets": [{"name": "dev"}]}""")
    System.setProperty("cmake.presets.use.new.parser", "false")
    try {
      assertEquals(setOf("dev"), Schema.loadFrom(dir, listOf(FilePresetContent(file))).configurePresetsMap.keys)
    }
    finally {
      System.clearProperty("cmake.presets.use.new.parser")
    }
  }

  @Test
  fun includeNamedFromTheFileDirectory(@TempDir dir: Path) {
    Files.writeString(dir.resolve("CMakePresets.json"), """{"version": 7, "include": ["${'$'}{fileDir}/more.json"]}""")
    Files.writeString(dir.resolve("more.json"), """{"version": 7}""")
    assertEquals(setOf("CMakePresets.json", "more.json"), Schema.getPresetFiles(dir).map { it.fileName.toString() }.toSet())
  }
}
