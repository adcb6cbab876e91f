package com.intellij.clion.embedded.execution.custom

import com.intellij.clion.embedded.execution.QemuFirmwareTest
import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.concurrent.CompletableFuture

/**
 * The "Embedded GDB Server" configuration from the program's start: it starts QEMU (lm3s6965evb, on 127.0.0.1) as the
 * GDB server of a Cortex-M firmware built with arm-none-eabi-gcc, connects gdb-multiarch to it and stops at a
 * breakpoint; the Reset MCU action resets the target through GDB, a running one stopped first; the session shows the
 * Live Watches tab.
 */
class EmbeddedGdbServerTest : QemuFirmwareTest() {
  @Test
  fun `QEMU is started as the GDB server, the firmware stops at a breakpoint, its global and registers are read, Reset MCU resets it`() {
    val port = buildFirmware()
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
    // the running target: the reset stops it (the session pauses there), the firmware starts over as it goes on
    run("unbreak main.c:7")
    val running = CompletableFuture.supplyAsync { run("continue") }
    Thread.sleep(2000)
    assertEquals("performed EmbeddedResetMcu\n", run("action EmbeddedResetMcu"))
    assertTrue(running.get().contains("paused in"), running.get())
    run("break main.c:7")
    assertTrue(run("continue").contains("paused in step main.c:7"))
    assertEquals("counter = 0 (volatile unsigned int)\n", run("evaluate counter"))
  }
}
