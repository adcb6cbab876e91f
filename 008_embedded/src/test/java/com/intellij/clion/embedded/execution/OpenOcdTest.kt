package com.intellij.clion.embedded.execution

import com.intellij.clion.embedded.execution.ui.SelectBoardDialog
import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

/**
 * The OpenOCD location of the settings (Debian's openocd), the board picker scoring the boards of its real
 * scripts folder, and the OpenOCD Download & Run configuration whose run programs the board: with no probe here
 * OpenOCD starts with the built command line and fails.
 */
class OpenOcdTest : QemuFirmwareTest() {
  @Test
  fun `the board picker scores the scripts' boards and the OpenOCD run starts OpenOCD with the chosen board`() {
    System.setProperty("idea.config.path", config.toString())
    Files.createDirectories(config.resolve("options"))
    Files.writeString(config.resolve("options/embedded.xml"),
                      """<application><component name="EmbeddedSettings">{"openOcdLocation":"/usr/bin/openocd"}</component></application>""")
    Files.createDirectories(folder.resolve(".idea"))
    Files.writeString(folder.resolve("fw.elf"), "")
    Files.createDirectories(folder.resolve(".idea/tools"))
    Files.writeString(folder.resolve(".idea/tools/External Tools.xml"), """<project><component name="CLionProjectToolManager"><tools>
      <toolSet name="External Tools"><tool name="build"><exec><option name="COMMAND" value="true"/></exec></tool></toolSet></tools></component></project>""")
    Files.writeString(folder.resolve(".idea/customTargets.xml"), """<project><component name="CLionExternalBuildManager"><state>
      <target name="fw" defaultType="TOOL"><configuration name="fw"><build type="TOOL"><tool actionId="Tool_External Tools_build"/></build></configuration>
      </target></state></component></project>""")
    Files.writeString(folder.resolve(".idea/workspace.xml"), """<project><component name="RunManager"><state>
      <configuration name="board" type="${OpenOcdConfigurationType.TYPE_ID}" TARGET_NAME="fw" CONFIG_NAME="fw" RUN_PATH="fw.elf">
        <openocd board-config="board/st_nucleo_f4.cfg" gdb-port="3333" telnet-port="4444" reset-type="INIT"/></configuration>
      </state></component></project>""")
    project = Main.start(folder)

    assertTrue(run("settings EmbeddedSettings").contains("OpenOCD"))
    run("dialog ok")
    assertEquals("board/st_nucleo_f4.cfg", SelectBoardDialog.selectBoardByPriority(project, false, "NUCLEO-F401RE", "STM32F401RETx"))
    val ran = run("run ${OpenOcdConfigurationType.TYPE_ID} board")
    assertTrue(ran.contains("Open On-Chip Debugger"), ran)
    assertTrue(ran.contains("OpenOCD init failed"), ran)
  }
}
