package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.clion.embedded.execution.QemuFirmwareTest
import com.intellij.clion.embedded.execution.debugtargets.generic.GenericServerState
import com.intellij.idea.Main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/**
 * A project's old debug server (a generic GDB server target kept in .idea/debugServers, selected) from the program's
 * start: the project's opening converts it into a GDB Server debug profile; with debug profiles off the debug-target
 * runner debugs the configuration through the target's own launcher, with them on the converted profile does (QEMU as
 * the server, gdb-multiarch, a breakpoint), and refuses a remote GDB configuration.
 */
class DebugServerConversionTest : QemuFirmwareTest() {
  @AfterEach
  fun profilesOn() {
    System.clearProperty("cidr.debugger.enableDebugProfiles")
  }

  @Test
  fun `an old debug server becomes a debug profile at the opening, and both debug the firmware`() {
    val port = buildFirmware()
    Files.writeString(folder.resolve(".idea/workspace.xml"), """<project><component name="RunManager"><state selected="fw">
      <configuration name="fw" type="CLion_External_Run" factoryName="Custom Build Application" TARGET_NAME="fw" CONFIG_NAME="fw" RUN_PATH="fw.elf"/>
      </state></component></project>""")
    Files.writeString(folder.resolve(".idea/debugServers"), """<project><component name="DebugServers"><state>
      <generic-debug-target name="QEMU board" uniqueID="q1" selected="true">
        <debugger version="1"><debugger kind="GDB">/usr/bin/gdb-multiarch</debugger></debugger>
        <gdbserver exe="/usr/bin/qemu-system-arm" args="-M lm3s6965evb -S -gdb tcp:127.0.0.1:$port -nographic -kernel fw.elf" working-dir="$folder"/>
        <target download-type="UPDATED_ONLY" reset-command="monitor system_reset" reset-before="false"/>
        <connection extended-remote="false" remote-string="tcp:127.0.0.1:$port" warmup-ms="500"/>
      </generic-debug-target></state></component></project>""")
    project = Main.start(folder)
    val profile = CidrDebugProfileManager.getInstance().getDebugProfiles(project).single { it.name == "QEMU board" }
    val state = profile.state as GenericServerState
    assertEquals("generic-gdbserver", profile.type.id)
    assertEquals("tcp:127.0.0.1:$port", state.gdb.gdbRemoteString)
    assertEquals("/usr/bin/qemu-system-arm", state.server.executable)
    assertEquals("monitor system_reset", state.device.resetCommand)

    run("break main.c:7")
    System.setProperty("cidr.debugger.enableDebugProfiles", "false")
    assertTrue(run("debug CLion_External_Run").contains("paused in step main.c:7"))
    assertEquals("counter = 0 (volatile unsigned int)\n", run("evaluate counter"))
    run("stop")

    System.clearProperty("cidr.debugger.enableDebugProfiles")
    CidrDebugProfileManager.getInstance().setCurrentDebugProfile(project, profile.id)
    run("debug CLion_Remote")
    assertTrue(run("notifications").contains("The selected debug profile cannot debug this run configuration"))
    assertTrue(run("debug CLion_External_Run").contains("paused in step main.c:7"))
    assertTrue(run("continue").contains("paused in step main.c:7"))
    assertEquals("counter = 1 (volatile unsigned int)\n", run("evaluate counter"))
  }
}
