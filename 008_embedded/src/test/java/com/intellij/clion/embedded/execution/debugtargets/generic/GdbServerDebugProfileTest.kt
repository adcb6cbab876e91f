package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.execution.QemuFirmwareTest
import com.intellij.clion.profiles.CLionProfileDataKeys
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.idea.Main
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbOutputProcessHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The "GDB Server" debug profile from the program's start: a Custom Build Application configuration is run and debugged
 * through the current profile, which starts QEMU (lm3s6965evb, on 127.0.0.1) as the GDB server, connects gdb-multiarch
 * to the profile's remote string (its server, device and debugger settings kept in the workspace as nested states),
 * resets and downloads the firmware, and lets it run (run) or stops at a breakpoint (debug).
 */
class GdbServerDebugProfileTest : QemuFirmwareTest() {
  @Test
  fun `the current GDB Server profile starts QEMU, gdb connects, the firmware is downloaded, runs and stops at a breakpoint`() {
    val port = buildFirmware()
    writeProfileWorkspace(port, """<option name="resetCommand" value="monitor system_reset"/><option name="isResetBeforeLoad" value="true"/>""")
    project = Main.start(folder)
    val uploaded = run("run CLion_External_Run fw")
    assertTrue(uploaded.contains("Loaded ") && uploaded.contains("Process finished with exit code 0"), uploaded)
    // the profile list's inline action shows the running server of the row's profile
    Main.CONTEXT[CLionProfileDataKeys.PROFILE_ID.name] = "qemu"
    try {
      assertTrue(run("action DebugProfiles.ShowServices.Inline").contains("performed"))
    }
    finally {
      Main.CONTEXT.remove(CLionProfileDataKeys.PROFILE_ID.name)
    }
    run("break main.c:7")
    val started = run("debug CLion_External_Run")
    assertTrue(started.contains("paused in step main.c:7"), started)
    assertTrue(run("continue").contains("paused in step main.c:7"))
    assertEquals("counter = 1 (volatile unsigned int)\n", run("evaluate counter"))
  }

  @Test
  fun `the upload console shows the records that follow a blank line`() {
    val handler = GdbOutputProcessHandler(ProcessBuilder("true").start(), "gdb", null, null)
    val shown = StringBuilder()
    handler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        shown.append(event.text)
      }
    })
    handler.notifyTextAvailable("\n~\"first\\n\"\n", ProcessOutputTypes.STDOUT)
    handler.notifyTextAvailable("^done,load-size=\"8\"\n", ProcessOutputTypes.STDOUT)
    assertEquals("first\nLoaded 8 bytes\n\r", shown.toString())
  }
}
