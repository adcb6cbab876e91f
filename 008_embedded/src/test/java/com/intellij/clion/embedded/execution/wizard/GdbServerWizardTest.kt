package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.execution.QemuFirmwareTest
import com.intellij.clion.embedded.execution.custom.CustomGdbServerRunConfiguration
import com.intellij.execution.RunManager
import com.intellij.idea.Main
import com.jetbrains.cidr.execution.CidrRunConfigurationUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

/**
 * The GDB server wizard from its action: QEMU's machines read from Debian's qemu-system-arm, the machine kept
 * from the last run chosen, and an Embedded GDB Server configuration made that starts QEMU as the server. The
 * servers that can't be had here (J-Link, ST-LINK, PEmicro) and pyOCD and st-util give their command lines.
 */
class GdbServerWizardTest : QemuFirmwareTest() {
  @Test
  fun `the wizard makes a QEMU server configuration, and each server builds its command line`() {
    System.setProperty("idea.config.path", config.toString())
    Files.createDirectories(folder.resolve(".idea"))
    Files.writeString(folder.resolve(".idea/customTargets.xml"), """<project><component name="CLionExternalBuildManager"><state>
      <target name="fw" defaultType="TOOL"><configuration name="fw"/></target></state></component></project>""")
    project = Main.start(folder)
    val state = GdbWizardState.getState()
    state.debugProbe = GdbServerType.QEMU.name
    state.gdbserverLocations[GdbServerType.QEMU.name] = "/usr/bin/qemu-system-arm"
    state.selectedDeviceName = "lm3s6965evb"
    state.remotePort = "3334"

    run("dialog Name=qemu board; ok")
    val ran = run("action Embedded.GdbServerWizard") + run("dialog")
    val made = RunManager.getInstance(project).findConfigurationByName("qemu board")?.configuration as CustomGdbServerRunConfiguration?
    assertTrue(made != null, ran)
    assertEquals("/usr/bin/qemu-system-arm", made!!.serverExecutable)
    assertEquals(" -machine lm3s6965evb -gdb tcp::3334 -S -nographic", made.programParameters)
    assertEquals("tcp::3334", made.gdbRemoteString)
    // the target it names (with the project's name) is found, so the configuration builds and runs
    assertEquals("fw", CidrRunConfigurationUtil.getTarget(made)?.name)

    state.selectedDevice = Device("STM32F401RE", "ST", "STM32F4")
    state.interfaceType = GdbWizardOptions.Companion.TransportInterface.SWD
    state.frequency = "4000"
    state.resetStrategy = ResetStrategy.UNDER_RESET
    state.stTools = StToolsPaths(Path.of("/opt/st/gdbserver"), Path.of("/opt/st/programmer"))
    assertEquals("""-device "STM32F401RE" -if swd -speed 4000 -port 2331 -nogui -singlerun""", JLinkServer().generateConnectionString(state, 2331))
    assertEquals("""-p 61234 -cp "/opt/st/programmer" --frequency 4000 --swd --initialize-reset""", StLinkServer().generateConnectionString(state, 61234))
    assertEquals("-startserver -singlesession -serverport=7224 -device=STM32F401RE -speed=4000", PeMicroServer().generateConnectionString(state, 7224))
    assertEquals("gdbserver -p 3333 -t STM32F401RE -f 4000 --connect under-reset", PyOcdServer().generateConnectionString(state, 3333))
    val stUtil = StUtilServer().generateConnectionString(state, 4242)
    assertEquals("-p 4242 --freq=4000k --connect-under-reset", stUtil)
    val noProbe = ProcessBuilder(listOf("st-util") + stUtil.split(' ')).redirectErrorStream(true).start()
    val said = noProbe.inputStream.bufferedReader().readText()
    assertTrue(noProbe.waitFor() != 0 && said.contains("ST-Link", ignoreCase = true), said)
  }
}
