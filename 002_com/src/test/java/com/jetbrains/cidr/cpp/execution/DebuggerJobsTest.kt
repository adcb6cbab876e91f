package com.jetbrains.cidr.cpp.execution

import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.cidr.translateCode.CidrTranslateCodeService
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.run
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.waitFor
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

/**
 * The debugger's jobs from the program's start, with Debian's gcc, gdb and gdbserver: a Custom Build Application
 * debugged with the current debug profile, a core dump opened with Open Core Dump, remote debugging,
 * one function's assembly through the debugger (8).
 */
class DebuggerJobsTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject
  private var gdbserver: Process? = null

  private fun open(extraConfigurations: String = "") {
    System.setProperty("idea.config.path", config.toString())
    CustomBuildFixture.write(folder, extraConfigurations)
    Files.writeString(folder.resolve("crash.c"), CRASH)
    project = Main.start(folder)
  }

  @AfterEach
  fun close() {
    gdbserver?.destroyForcibly()
    if (::project.isInitialized) project.close()
  }

  private fun sh(vararg command: String) {
    val process = ProcessBuilder(*command).directory(folder.toFile()).redirectErrorStream(true).start()
    val output = process.inputStream.readAllBytes().decodeToString()
    assertEquals(0, process.waitFor(), output)
  }

  @Test
  fun `a Custom Build Application is built, then debugged with the GDB profile made from the toolchain`() {
    open()
    run(project, "break hello.c:7")
    val stopped = run(project, "debug CLion_External_Run")
    assertTrue(stopped.endsWith("paused in main hello.c:7 (breakpoint hello.c:7)\n"), stopped)
    assertEquals("*#0 main hello.c:7\n", run(project, "frames"))
    val variables = run(project, "variables")
    assertTrue(variables.contains("argc = 3 (int)") && variables.contains("greeting = 0x"), variables)
    assertEquals("argc * 10 = 30 (int)\n", run(project, "evaluate argc * 10"))
    assertEquals("paused in main hello.c:8\n", run(project, "next"))
    assertEquals("session hello ended, exit code 3\n", run(project, "continue"))
    assertTrue(run(project, "console").contains("arg 1: one\narg 2: two\nhi\n"))
    val statistics = run(project, "statistics")
    assertTrue(statistics.lines().any { it.contains("session.started") && it.contains("type=gdb") }, statistics)
  }

  @Test
  fun `Open Core Dump asks for the core and the program, then shows the crash read-only`() {
    open()
    sh("gcc", "-g", "-O0", "-o", "crash", "crash.c")
    sh("gdb", "-q", "-batch", "-ex", "run", "-ex", "gcore core", "./crash")
    run(project, "dialog Core dump=$folder/none; Symbol file=$folder/crash; ok")
    run(project, "action CLion.DebugCoreDump")
    assertEquals("dialog Open Core Dump...: Cancel (Core dump '$folder/none' is not a file)", run(project, "dialog").lines().first())

    run(project, "dialog Core dump=$folder/core; Symbol file=$folder/crash; ok")
    run(project, "action CLion.DebugCoreDump")
    assertEquals("paused in depth crash.c:4 [read-only]\n", run(project, "session wait"))
    assertEquals("*#0 depth crash.c:4\n #1 depth crash.c:5\n #2 depth crash.c:5\n #3 main crash.c:9\n", run(project, "frames"))
    assertEquals("n = 0 (int)\n", run(project, "evaluate n"))
    assertEquals("the session is read-only\n", run(project, "continue"))
    assertTrue(run(project, "configurations").contains("* core [CLion_CoreDump]"))
  }

  @Test
  fun `Remote Debug connects GDB to a gdbserver and debugs the program there with the symbols here`() {
    val port = ServerSocket(0).use { it.localPort }
    open("""<configuration name="remote" type="CLion_Remote" remoteCommand="127.0.0.1:$port" symbolFile="$folder/hello"/>""")
    sh("gcc", "-g", "-O0", "-o", "hello", "hello.c")
    gdbserver = ProcessBuilder("gdbserver", "127.0.0.1:$port", "./hello", "far").directory(folder.toFile()).redirectErrorStream(true).start()
    val listening = gdbserver!!.inputReader()
    while (listening.readLine()?.startsWith("Listening on port") == false) continue
    run(project, "break hello.c:5")
    assertTrue(run(project, "debug CLion_Remote remote").endsWith("paused in main hello.c:5 (breakpoint hello.c:5)\n"))
    assertEquals("argv[1] = 0x", run(project, "evaluate argv[1]").substringBefore("0x") + "0x")
    run(project, "unbreak hello.c:5")
    assertEquals("session remote ended, exit code 3\n", run(project, "continue"))
  }

  @Test
  fun `Show Assembly disassembles the function at the caret with gdb, its instructions under the source lines`() {
    System.setProperty(DEBUGGER_ASM, "true")
    try {
      open()
      val service = CidrTranslateCodeService.getInstance(project)
      run(project, "open hello.c")
      run(project, "caret " + Files.readString(folder.resolve("hello.c")).indexOf("printf(\"%s"))
      assertEquals("performed ShowTranslatedCode\n", run(project, "action ShowTranslatedCode"))
      assertEquals("chose Disassemble the Function with the Debugger\n", run(project, "popup Disassemble the Function with the Debugger"))
      assertTrue(waitFor { service.lastResult != null })
      val result = service.lastResult!!
      assertTrue(result.text.lines().first().matches(Regex("0x[0-9a-f]+ <\\+0>:.*")), result.text)
      assertEquals((4..10).toList(), result.entries!!.map { it.srcLine }.distinct().sorted(), result.entries.toString())
    }
    finally {
      System.clearProperty(DEBUGGER_ASM)
    }
  }

  private companion object {
    const val DEBUGGER_ASM = "clion.translated.code.show.asm.for.function.via.debugger"

    const val CRASH = """#include <stdlib.h>

int depth(int *p, int n) {
  if (n == 0) return *p;
  return depth(p, n - 1) + 1;
}

int main(void) {
  return depth(NULL, 2);
}
"""
  }
}
