package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.RunManager
import com.intellij.host.HostRunCommands
import com.intellij.idea.Main
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** Job 6: the run configurations a reload makes for a CMake project's executables, and a run that builds one first. */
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
    }
    finally {
      project.close()
    }
  }
}
