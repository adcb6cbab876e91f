package com.intellij.clion.embedded.execution.custom

import com.intellij.host.HostProject
import com.intellij.idea.Main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

/**
 * The "Embedded GDB Server" configuration from the program's start: it starts QEMU (lm3s6965evb, on 127.0.0.1) as the
 * GDB server of a Cortex-M firmware built with arm-none-eabi-gcc, connects gdb-multiarch to it and stops at a
 * breakpoint; the Reset MCU action resets the target through GDB; the session shows the Live Watches tab.
 */
class EmbeddedGdbServerTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject

  @AfterEach
  fun close() {
    if (::project.isInitialized) {
      run("stop")
      project.close()
    }
  }

  private fun run(command: String): String {
    val out = ByteArrayOutputStream()
    Main.execute(project, command, PrintStream(out, true))
    return out.toString()
  }

  @Test
  fun `QEMU is started as the GDB server, the firmware stops at a breakpoint, its global and registers are read, Reset MCU resets it`() {
    System.setProperty("idea.config.path", config.toString())
    val firmware = File(javaClass.getResource("/firmware/build.sh")!!.toURI()).parentFile
    firmware.listFiles()!!.forEach { it.copyTo(folder.resolve(it.name).toFile()) }
    assertEquals(0, ProcessBuilder("sh", "build.sh", folder.resolve("fw.elf").toString()).directory(folder.toFile()).inheritIO().start().waitFor())
    val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
    Files.createDirectories(folder.resolve(".idea"))
    Files.writeString(folder.resolve(".idea/customTargets.xml"),
                      """<project><component name="CLionExternalBuildManager"><state><target name="fw"><configuration name="fw"/></target></state></component></project>""")
    Files.writeString(folder.resolve(".idea/workspace.xml"), """<project><component name="RunManager"><state selected="fw">
      <configuration name="fw" type="com.jetbrains.cidr.embedded.customgdbserver.type" TARGET_NAME="fw" CONFIG_NAME="fw" RUN_PATH="fw.elf"
        PROGRAM_PARAMS="-M lm3s6965evb -S -gdb tcp:127.0.0.1:$port -nographic -kernel fw.elf" WORKING_DIR="${folder}">
      <custom-gdb-server version="1" gdb-connect="tcp:127.0.0.1:$port" executable="/usr/bin/qemu-system-arm" warmup-ms="500"
        download-type="NONE" reset-command="monitor system_reset" reset-type="NEVER"><debugger kind="GDB">/usr/bin/gdb-multiarch</debugger>
      </custom-gdb-server></configuration></state></component></project>""")
    project = Main.start(folder)
    run("break main.c:7")
    val started = run("debug com.jetbrains.cidr.embedded.customgdbserver.type")
    assertTrue(started.contains("paused in step main.c:7"), started)
    assertEquals("counter = 0 (volatile unsigned int)\n", run("evaluate counter"))
    // the embedded content provider adds the Live Watches tab (its table only for debug-target sessions)
    assertTrue(run("tab Live Watches").contains("empty text: Add live watches"))
    assertTrue(run("continue").contains("paused in step main.c:7"))
    assertEquals("counter = 1 (volatile unsigned int)\n", run("evaluate counter"))
    assertTrue(run("evaluate \$pc").startsWith("\$pc = 0xc <step+4>"))
    assertEquals("*(unsigned int *)0x20000000 = 1 (unsigned int)\n", run("evaluate *(unsigned int *)0x20000000"))
    assertEquals("performed EmbeddedResetMcu\n", run("action EmbeddedResetMcu"))
    assertTrue(run("continue").contains("paused in step main.c:7"))
    assertEquals("counter = 0 (volatile unsigned int)\n", run("evaluate counter"))
  }
}
