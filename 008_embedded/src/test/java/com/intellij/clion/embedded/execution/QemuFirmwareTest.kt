package com.intellij.clion.embedded.execution

import com.intellij.host.HostProject
import com.intellij.idea.Main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

/**
 * A test that debugs the Cortex-M firmware of the test resources (built with arm-none-eabi-gcc) under QEMU's
 * lm3s6965evb from the program's start: the project folder holds the firmware and a custom build target "fw".
 */
abstract class QemuFirmwareTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  protected lateinit var project: HostProject

  @AfterEach
  fun close() {
    if (::project.isInitialized) {
      run("stop")
      project.close()
    }
  }

  protected fun run(command: String): String {
    val out = ByteArrayOutputStream()
    Main.execute(project, command, PrintStream(out, true))
    return out.toString()
  }

  /** Builds fw.elf in the folder, adds the target "fw" and gives a free port on 127.0.0.1 for QEMU's GDB stub. */
  protected fun buildFirmware(): Int {
    System.setProperty("idea.config.path", config.toString())
    val firmware = File(javaClass.getResource("/firmware/build.sh")!!.toURI()).parentFile
    firmware.listFiles()!!.forEach { it.copyTo(folder.resolve(it.name).toFile()) }
    assertEquals(0, ProcessBuilder("sh", "build.sh", folder.resolve("fw.elf").toString()).directory(folder.toFile()).inheritIO().start().waitFor())
    Files.createDirectories(folder.resolve(".idea"))
    Files.writeString(folder.resolve(".idea/customTargets.xml"),
                      """<project><component name="CLionExternalBuildManager"><state><target name="fw"><configuration name="fw"/></target></state></component></project>""")
    return ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
  }

  /**
   * The workspace of a Custom Build Application configuration "fw" (the firmware) and the current debug profile, a GDB
   * Server one: QEMU as its server on the port, gdb-multiarch, the device tab's options as given. With live watches, the
   * server is QEMU behind the host's stand-in server that takes several GDBs (stubs/bin/qemu-gdb-server).
   */
  protected fun writeProfileWorkspace(port: Int, deviceOptions: String, liveWatches: Boolean = false) {
    val server = if (liveWatches) """<option name="executable" value="${File("../stubs/bin/qemu-gdb-server").canonicalPath}"/>
          <option name="arguments" value="$port /usr/bin/qemu-system-arm -M lm3s6965evb -S -nographic -kernel fw.elf"/>"""
      else """<option name="executable" value="/usr/bin/qemu-system-arm"/>
          <option name="arguments" value="-M lm3s6965evb -S -gdb tcp:127.0.0.1:$port -nographic -kernel fw.elf"/>"""
    Files.writeString(folder.resolve(".idea/workspace.xml"), """<project><component name="RunManager"><state selected="fw">
      <configuration name="fw" type="CLion_External_Run" factoryName="Custom Build Application" TARGET_NAME="fw" CONFIG_NAME="fw" RUN_PATH="fw.elf"/></state></component>
      <component name="Non-shared Debug Profiles"><CidrDebugProfilesState><option name="debugProfiles"><debug-profile>
        <option name="id" value="qemu"/><option name="type" value="generic-gdbserver"/><option name="name" value="QEMU"/><option name="settings"><settings>
        <server>$server<option name="workingDir" value="$folder"/></server>
        <device>$deviceOptions</device>
        <gdb><option name="executable" value="/usr/bin/gdb-multiarch"/><option name="gdbRemoteString" value="tcp:127.0.0.1:$port"/>
          <option name="isLiveWatchesEnabled" value="$liveWatches"/></gdb>
      </settings></option></debug-profile></option></CidrDebugProfilesState></component>
      <component name="CurrentDebugProfile"><option name="debugProfileId" value="qemu"/></component>
      <component name="PropertiesComponent">{"values":{"CidrDebugProfileConversion":"true"}}</component></project>""")
  }
}
