package com.intellij.cidr.debugger.profiles.clion

import com.intellij.cidr.debugger.profiles.CidrDebugProfileApplicationConverter
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.execution.RunManager
import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.jetbrains.cidr.cpp.execution.coredump.CoreDumpDebugProfileEnabler
import com.jetbrains.cidr.cpp.execution.debugger.backend.LldbDebugProfileState
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/**
 * The switcher lists the debug profiles of C/C++ run configurations from the start (the GDB profile made from
 * the default toolchain and an LLDB one), and a debug session uses the profile chosen in it.
 */
class ProfileSwitcherDebugTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject
  private var lldb: String? = null

  @AfterEach
  fun close() {
    lldb?.let { CidrDebugProfileManager.getInstance().deleteApplicationDebugProfile(it) }
    if (::project.isInitialized) project.close()
  }

  private fun run(command: String): String {
    val out = ByteArrayOutputStream()
    Main.execute(project, command, PrintStream(out, true))
    return out.toString().replace("\r", "")
  }

  private fun sh(vararg command: String) {
    val process = ProcessBuilder(*command).directory(folder.toFile()).redirectErrorStream(true).start()
    val output = process.inputStream.readAllBytes().decodeToString()
    assertEquals(0, process.waitFor(), output)
  }

  @Test
  fun `the debug profile chosen in the switcher debugs the core dump configuration`() {
    System.setProperty("idea.config.path", config.toString())
    Files.writeString(folder.resolve("crash.c"), "int main(void) {\n  int *p = 0;\n  return *p;\n}\n")
    sh("gcc", "-g", "-O0", "-o", "crash", "crash.c")
    sh("gdb", "-q", "-batch", "-ex", "run", "-ex", "gcore core", "./crash")
    Files.createDirectories(folder.resolve(".idea"))
    Files.writeString(folder.resolve(".idea/workspace.xml"), """<project><component name="RunManager"><state selected="crash">
      <configuration name="crash" type="CLion_CoreDump" coreDump="$folder/core" symbolFile="$folder/crash"/></state></component></project>""")
    project = Main.start(folder)
    // as a fresh config has them (the application's state outlives the test's config folder in this JVM)
    val manager = CidrDebugProfileManager.getInstance()
    manager.getApplicationDebugProfiles().forEach { manager.deleteApplicationDebugProfile(it.id) }
    runBlocking { CidrDebugProfileApplicationConverter.runConversion() }
    lldb = CidrDebugProfileManager.getInstance().createApplicationDebugProfile("LLDB", "lldb", LldbDebugProfileState())
    val selected = RunManager.getInstance(project).selectedConfiguration!!.configuration
    assertTrue(CoreDumpDebugProfileEnabler().debugProfilesEnabled(project, selected))

    val end = System.currentTimeMillis() + 10_000
    while (run("action CLionProfiles.Switcher") != "performed CLionProfiles.Switcher\n" && System.currentTimeMillis() < end) Thread.sleep(100)
    assertEquals("popup:\n  GDB\n  LLDB\n  Edit Debug Profiles\u2026\n", run("popup"))
    assertEquals("chose LLDB\n", run("popup LLDB"))
    assertEquals("LLDB", CidrDebugProfileManager.getInstance().getCurrentDebugProfile(project)?.name)
    val failed = run("debug CLion_CoreDump")
    assertTrue(failed.contains("ERROR: The bundled LLDB is not found") && failed.endsWith("ended, exit code -1\n"), failed)

    run("action CLionProfiles.Switcher")
    assertEquals("chose GDB\n", run("popup GDB"))
    assertTrue(run("debug CLion_CoreDump").endsWith("paused in main crash.c:3 [read-only]\n"))
  }
}
