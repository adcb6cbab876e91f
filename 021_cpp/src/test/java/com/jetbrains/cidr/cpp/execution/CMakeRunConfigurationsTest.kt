package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.RunManager
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.host.HostRunCommands
import com.intellij.idea.Main
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import com.jetbrains.cidr.cpp.execution.build.CMakeBuildListener
import com.jetbrains.cidr.execution.testing.CidrTestRunConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.CMakeLineBreakpointType
import com.jetbrains.cidr.cpp.toolchains.CMakeExecutableTool
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.CMakeBundle
import com.intellij.xdebugger.XDebuggerManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** The run configurations a reload makes for a CMake project's executables, and a run that builds one first. */
class CMakeRunConfigurationsTest {
  @Test
  fun reloadMakesConfigurationsAndRunBuildsFirst(@TempDir dir: Path) {
    Files.writeString(dir.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.16)\nproject(demo C)\nadd_library(util STATIC util.c)\n" +
                                                     "add_executable(app main.c)\ntarget_link_libraries(app util)\nadd_executable(tool main.c util.c)\n")
    Files.writeString(dir.resolve("util.c"), "int util(void) { return 4; }\n")
    Files.writeString(dir.resolve("main.c"), "#include <stdio.h>\nint util(void);\nint main(void) { printf(\"util %d\\n\", util()); return util(); }\n")
    val project = Main.start(dir)
    try {
      CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      assertEquals(listOf("app", "tool"), RunManager.getInstance(project).allSettings.map { it.name })

      val out = ByteArrayOutputStream()
      HostRunCommands.run(project, "CMakeRunConfiguration app", PrintStream(out, true))
      val text = out.toString()
      assertTrue(text.contains("util 4\n") && text.contains("exit code 4"), text)
      assertTrue(Files.isRegularFile(dir.resolve("cmake-build-debug/app")))

      // A "Build CMake target" step instead of the plain one builds the target it names.
      val settings = RunManager.getInstance(project).allSettings.first { it.name == "app" }
      (settings.configuration as CMakeAppRunConfiguration).beforeRunTasks =
        listOf(CMakeExplicitTargetBeforeRunTask().apply { isEnabled = true; setExplicitTarget("tool") })
      HostRunCommands.run(project, "CMakeRunConfiguration app", PrintStream(ByteArrayOutputStream(), true))
      assertTrue(Files.isRegularFile(dir.resolve("cmake-build-debug/tool")))
    }
    finally {
      project.close()
    }
  }

  /** A target that links Google Test gets a Google Test configuration, whose run reports each test; a pattern selects tests. */
  @Test
  fun testTargetRunsAsGoogleTest(@TempDir dir: Path) {
    Files.writeString(dir.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.16)\nproject(calc CXX)\nfind_package(GTest REQUIRED)\n" +
                                                     "add_executable(calc_test calc_test.cpp)\ntarget_link_libraries(calc_test GTest::gtest_main)\n")
    Files.writeString(dir.resolve("calc_test.cpp"), "#include <gtest/gtest.h>\nTEST(Calc, Adds) { EXPECT_EQ(2 + 2, 4); }\nTEST(Calc, Fails) { EXPECT_EQ(2 * 2, 5); }\n")
    val project = Main.start(dir)
    try {
      CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      val settings = RunManager.getInstance(project).allSettings.single()
      assertEquals("GoogleTestRunConfigurationType", settings.configuration.type.id)

      val out = ByteArrayOutputStream()
      HostRunCommands.run(project, "GoogleTestRunConfigurationType calc_test", PrintStream(out, true))
      val text = out.toString()
      assertTrue(text.contains("[       OK ] Calc.Adds") && text.contains("[  FAILED  ] Calc.Fails") && text.contains("exit code 1"), text)

      (settings.configuration as CidrTestRunConfiguration).getTestData().testPattern = "Calc.Adds"
      val filtered = ByteArrayOutputStream()
      HostRunCommands.run(project, "GoogleTestRunConfigurationType calc_test", PrintStream(filtered, true))
      assertTrue(!filtered.toString().contains("Calc.Fails") && filtered.toString().contains("exit code 0"), filtered.toString())
    }
    finally {
      project.close()
    }
  }

  /**
   * A CMake script breakpoint goes on a command's line only, and debugging the project's scripts with a CMake
   * older than 3.27 (no `--debugger`) is refused before CMake starts.
   */
  @Test
  fun scriptDebuggerNeedsCMakeWithDebugger(@TempDir dir: Path) {
    assumeTrue(CMakeExecutableTool("cmake").debugProtocol == CMakeExecutableTool.CMakeDebugProtocol.NONE)
    Files.writeString(dir.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.16)\n# the project\nproject(demo NONE)\n")
    val project = Main.start(dir)
    try {
      CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      val out = ByteArrayOutputStream()
      for (command in listOf("break CMakeLists.txt:2", "break CMakeLists.txt:3", "debug CMakeListConfiguration demo")) {
        Main.execute(project, command, PrintStream(out, true))
      }
      val text = out.toString()
      assertTrue(text.startsWith("no breakpoint type for CMakeLists.txt\nbreakpoint CMakeLists.txt:3\n"), text)
      assertTrue(XDebuggerManager.getInstance(project).breakpointManager.allBreakpoints.single().type is CMakeLineBreakpointType, text)
      assertTrue(text.contains("ExecutionException: " + CMakeBundle.message("cmake.dbg.debug.is.not.supported")) && !text.contains("started demo"), text)
    }
    finally {
      project.close()
    }
  }

  /**
   * The session with a CMake that speaks the debug adapter protocol (`fake-cmake-dap.py` stands in for CMake 3.27):
   * it stops at the breakpoint, shows the frame and, as locals, the variables the code up to the line uses, steps and ends.
   */
  @Test
  fun scriptDebuggerSessionOverDap(@TempDir dir: Path) {
    val cmake = dir.resolve("fake-cmake")
    javaClass.getResourceAsStream("/fake-cmake-dap.py")!!.use { Files.copy(it, cmake) }
    cmake.toFile().setExecutable(true)
    Files.writeString(dir.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.16)\nproject(demo NONE)\nset(GREETING hi)\nmessage(STATUS \"${'$'}{GREETING}\")\n")
    System.setProperty("idea.config.path", dir.resolve("config").toString())
    val toolchain = CPPToolchains.getInstance().defaultToolchain!!
    val cmakeBefore = toolchain.customCMakePath
    toolchain.customCMakePath = cmake.toString()
    val project = Main.start(dir)
    try {
      CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      val out = ByteArrayOutputStream()
      for (command in listOf("break CMakeLists.txt:4", "debug CMakeListConfiguration demo", "frames", "variables", "next", "continue")) {
        Main.execute(project, command, PrintStream(out, true))
      }
      val text = out.toString()
      assertTrue(text.contains("paused in ${dir.fileName}/CMakeLists.txt:4 (breakpoint CMakeLists.txt:4)\n*#0 ${dir.fileName}/CMakeLists.txt:4\n"), text)
      assertTrue(text.contains("GREETING = \"hi\"") && !text.contains("PROJECT_NAME"), text)
      assertTrue(text.contains("paused in ${dir.fileName}/CMakeLists.txt:4\n") && text.contains("session demo ended"), text)
    }
    finally {
      toolchain.customCMakePath = cmakeBefore
      project.close()
    }
  }

  /** The build's progress: make's percentages and ninja's step counts, a make line in pieces; other lines leave it. */
  @Test
  fun buildProgressFromMakeAndNinjaLines() {
    val make = EmptyProgressIndicator()
    CMakeBuildListener(make).apply {
      onTextAvailable("[ 42%] Building C", ProcessOutputTypes.STDOUT)
      onTextAvailable(" object main.c.o\n", ProcessOutputTypes.STDOUT)
      onTextAvailable("make: warning [99%]\n", ProcessOutputTypes.STDOUT)
      onTextAvailable("[100%] error\n", ProcessOutputTypes.STDERR)
    }
    assertEquals(0.42, make.fraction)
    assertEquals("Building C object main.c.o", make.text2)
    val ninja = EmptyProgressIndicator()
    CMakeBuildListener(ninja, isNinja = true).onTextAvailable("[3/12] Linking C executable app", ProcessOutputTypes.STDOUT)
    assertEquals(0.25, ninja.fraction)
    assertEquals("Linking C executable app", ninja.text2)
  }
}
