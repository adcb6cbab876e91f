package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.execution.QemuFirmwareTest
import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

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
    Files.writeString(folder.resolve(".idea/workspace.xml"), """<project><component name="RunManager"><state selected="fw">
      <configuration name="fw" type="CLion_External_Run" factoryName="Custom Build Application" TARGET_NAME="fw" CONFIG_NAME="fw" RUN_PATH="fw.elf"/></state></component>
      <component name="Non-shared Debug Profiles"><CidrDebugProfilesState><option name="debugProfiles"><debug-profile>
        <option name="id" value="qemu"/><option name="type" value="generic-gdbserver"/><option name="name" value="QEMU"/><option name="settings"><settings>
        <server><option name="executable" value="/usr/bin/qemu-system-arm"/><option name="workingDir" value="$folder"/>
          <option name="arguments" value="-M lm3s6965evb -S -gdb tcp:127.0.0.1:$port -nographic -kernel fw.elf"/></server>
        <device><option name="resetCommand" value="monitor system_reset"/><option name="isResetBeforeLoad" value="true"/></device>
        <gdb><option name="executable" value="/usr/bin/gdb-multiarch"/><option name="gdbRemoteString" value="tcp:127.0.0.1:$port"/></gdb>
      </settings></option></debug-profile></option></CidrDebugProfilesState></component>
      <component name="CurrentDebugProfile"><option name="debugProfileId" value="qemu"/></component>
      <component name="PropertiesComponent">{"values":{"CidrDebugProfileConversion":"true"}}</component></project>""")
    project = Main.start(folder)
    val uploaded = run("run CLion_External_Run fw")
    assertTrue(uploaded.contains("Loaded ") && uploaded.contains("Process finished with exit code 0"), uploaded)
    run("break main.c:7")
    val started = run("debug CLion_External_Run")
    assertTrue(started.contains("paused in step main.c:7"), started)
    assertTrue(run("continue").contains("paused in step main.c:7"))
    assertEquals("counter = 1 (volatile unsigned int)\n", run("evaluate counter"))
  }
}
