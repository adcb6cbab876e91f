package com.intellij.clion.west

import com.intellij.clion.west.execution.WestRunConfiguration
import com.intellij.clion.west.settings.WestProfile
import com.intellij.execution.RunManager
import com.intellij.idea.Main
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * Load, run, debug and rebuild (Rebuild Project while the West configuration is selected runs the West build runner) from the program's start, on a West application that a 2025.3 host set up before (so its flavor is
 * detected) and whose West profile runs the West stand-in.
 */
class WestLoadRunDebugTest {
  @Test
  fun detectReloadRunAndDebug(@TempDir dir: Path) {
    // The CMake project's name is not the folder's: the run configuration finds its target under the CMake project's name.
    val app = westWorkspace(dir, board = "demo_board", projectName = "wapp")
    val west = Path.of("../stubs/bin/west").toAbsolutePath().normalize()
    Files.createDirectories(app.resolve(".idea"))
    Files.writeString(app.resolve(".idea/workspace.xml"), "<project version=\"4\"><component name=\"CidrProjectApplicationVersion\">" +
                                                          "<VersionState><option name=\"version\" value=\"2025.3\"/></VersionState></component></project>")
    Files.writeString(app.resolve(".idea/misc.xml"), "<project version=\"4\"><component name=\"WestSettings\">" +
                                                     "{\"westProfiles\":{\"West\":{\"westExecutable\":\"$west\"}}}</component></project>")
    val project = Main.start(app)
    try {
      // The .west folder above makes it a West project; the reload runs `west build` into the profile's directory.
      CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      assertTrue(project.isInitializedWestProject)
      assertTrue(Files.readString(app.resolve("build/CMakeCache.txt")).contains("BOARD:UNINITIALIZED=demo_board"))
      // The reload made the West configuration of the image target; it runs on the West profile's target.
      assertTrue(RunManager.getInstance(project).allSettings.any { it.configuration is WestRunConfiguration })
      val out = ByteArrayOutputStream()
      for (command in listOf("targets", "run WestRunConfiguration", "break main.c:4", "debug WestRunConfiguration", "variables", "continue")) {
        Main.execute(project, command, PrintStream(out, true))
      }
      val text = out.toString()
      assertTrue(text.contains("* West [CMakeBuildProfile:West]"), text)
      // Run is `west flash`, debug is `west debugserver` and gdb stopping at the breakpoint.
      assertTrue(text.contains("hello from the board: 42\n") && text.contains("exit code 0"), text)
      assertTrue(text.contains("paused in main ${app}/main.c:4") && text.contains("answer = 42"), text)
      val image = app.resolve("build/zephyr_final")
      val built = Files.getLastModifiedTime(image)
      Main.execute(project, "action CLionRebuildProject", PrintStream(out, true))
      assertTrue(out.toString().contains("performed CLionRebuildProject"), out.toString())
      val deadline = System.currentTimeMillis() + 60_000
      while (!(Files.exists(image) && Files.getLastModifiedTime(image) > built) && System.currentTimeMillis() < deadline) Thread.sleep(200)
      assertTrue(Files.getLastModifiedTime(image) > built)
    }
    finally {
      project.close()
    }
  }

  @Test
  fun toolchainCMakeIsPutBeforeTheInheritedPath(@TempDir dir: Path) {
    val project = Main.start(dir)
    try {
      val toolchain = CPPToolchains.Toolchain("Own CMake", CPPToolSet.Kind.SYSTEM, null, CPPDebugger.bundledGdb())
      toolchain.customCMakePath = dir.resolve("cmake/bin/cmake").toString()
      val path = collectAdditionalEnvironment(project, CPPEnvironment(toolchain), WestProfile())["PATH"]!!.split(File.pathSeparator)
      assertEquals(dir.resolve("cmake/bin").toString(), path.first())
      assertTrue(path.containsAll(System.getenv("PATH").split(File.pathSeparator)), path.toString())
    }
    finally {
      project.close()
    }
  }
}
