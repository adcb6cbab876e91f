package com.jetbrains.cidr.execution.debugger.backend.dap

import com.intellij.host.HostProject
import com.intellij.idea.Main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

/**
 * A DAP debug profile from the program's start: a program built with gcc -g debugged with Debian's lldb-vscode-16 (the
 * launch parameters name the program through the profile's macros), the profile's settings on the debug profiles page,
 * and the macro completion of its parameter editors.
 */
class DapProfileJobsTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject

  @AfterEach
  fun close() {
    if (::project.isInitialized) project.close()
  }

  private fun open(communication: String) {
    System.setProperty("idea.config.path", config.toString())
    Files.writeString(folder.resolve("sum.c"), SUM)
    val gcc = ProcessBuilder("gcc", "-g", "-O0", "-o", "sum", "sum.c").directory(folder.toFile()).inheritIO().start()
    assertEquals(0, gcc.waitFor())
    val launch = "{&quot;program&quot;: &quot;\$Executable\$&quot;, &quot;cwd&quot;: &quot;\$WorkingDir\$&quot;, &quot;args&quot;: \$Arguments\$}"
    Files.createDirectories(folder.resolve(".idea"))
    Files.writeString(folder.resolve(".idea/customTargets.xml"),
                      """<project><component name="CLionExternalBuildManager"><state><target name="sum"><configuration name="sum"/></target></state></component></project>""")
    Files.writeString(folder.resolve(".idea/workspace.xml"), """<project><component name="RunManager"><state selected="sum">
      <configuration name="sum" type="CLion_External_Run" TARGET_NAME="sum" CONFIG_NAME="sum" RUN_PATH="sum" PROGRAM_PARAMS="one two"/></state></component>
      <component name="Non-shared Debug Profiles"><CidrDebugProfilesState><option name="debugProfiles"><debug-profile>
      <option name="id" value="lldb-dap"/><option name="type" value="dap"/><option name="name" value="lldb-vscode"/>
      <option name="settings"><settings><option name="debuggerExecutable" value="lldb-vscode-16"/>$communication
      <option name="launchParameters" value="$launch"/></settings></option></debug-profile></option></CidrDebugProfilesState></component>
      <component name="CurrentDebugProfile"><option name="debugProfileId" value="lldb-dap"/></component>
      <component name="PropertiesComponent">{"values":{"CidrDebugProfileConversion":"true"}}</component></project>""")
    project = Main.start(folder)
  }

  private fun run(command: String): String {
    val out = ByteArrayOutputStream()
    Main.execute(project, command, PrintStream(out, true))
    return out.toString()
  }

  @Test
  fun `lldb-vscode stops at the line and function breakpoints, shows frames and variables, and runs the program to its exit`() {
    open("")
    run("break sum.c:4 if n == 2")
    // a function breakpoint, sent with the line breakpoints at the adapter's configuration
    run("break main")
    val started = run("debug CLion_External_Run")
    assertTrue(started.endsWith("paused in main sum.c:9 (breakpoint main)\n"), started)
    // the session is the adapter's: lldb-vscode runs the program, no gdb
    val debuggers = ProcessHandle.current().children().map { it.info().command().orElse("") }.toList()
    assertTrue(debuggers.any { it.contains("lldb-vscode") } && debuggers.none { it.contains("gdb") }, debuggers.toString())
    run("unbreak main")
    assertEquals("paused in square sum.c:4 (breakpoint sum.c:4)\n", run("continue"))
    assertTrue(run("frames").startsWith("*#0 square sum.c:4\n #1 main sum.c:10\n"))
    assertTrue(run("variables").startsWith("n = 2 (int)\nr = "))
    // added while the program stands: the adapter is configured, so the breakpoint manager sends it at once
    run("break sum.c:12")
    assertEquals("paused in main sum.c:12 (breakpoint sum.c:12)\n", run("continue"))
    assertTrue(run("variables").contains("argc = 3 (int)\n"))
    assertEquals("total + 1 = 15 (int)\n", run("evaluate total + 1"))
    assertEquals("session sum ended, exit code 7\n", run("continue"))
    val console = run("console")
    assertTrue(console.contains("total 14"), console)
  }

  @Test
  fun `over TCP the adapter is started on the profile's port and connected to`() {
    val port = ServerSocket(0).use { it.localPort }
    open("""<option name="debuggerArguments" value="--port ${'$'}DebuggerPort${'$'}"/><option name="communication" value="TCP"/><option name="port" value="$port"/>""")
    assertEquals("session sum ended, exit code 7\n", run("debug CLion_External_Run").lines().last { it.isNotEmpty() } + "\n")
  }

  @Test
  fun `the debug profiles page shows the current profile's settings, whose launch parameters' editor completes the macros, the port macro while TCP is chosen`() {
    open("")
    val page = run("settings cidr.DebugProfilesConfigurable")
    assertTrue(page.contains("  label: Debugger:\n  text: lldb-vscode-16\n") && page.contains("  button: TCP\n"), page)
    val macros = listOf("\$Executable\$", "\$WorkingDir\$", "\$Arguments\$", "\$Environment\$", "\$EnvironmentArray\$")
    fun complete() = run("complete").lines().drop(1).filter { it.isNotEmpty() }.map { it.trim().substringBefore(' ') }
    assertEquals(macros, complete())
    run("settings cidr.DebugProfilesConfigurable TCP")
    assertEquals(macros + "\$DebuggerPort\$", complete())
  }

  companion object {
    const val SUM = """#include <stdio.h>

int square(int n) {
  int r = n * n;
  return r;
}

int main(int argc, char **argv) {
  int total = 0;
  for (int i = 1; i <= 3; i++) total += square(i);
  printf("total %d\n", total);
  return total - 14 + 7;
}
"""
  }
}
