package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.clion.embedded.execution.QemuFirmwareTest
import com.intellij.idea.Main
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * ESP-IDF: the profile's debug session needs the ESP-IDF build's project description in the CMake build folder;
 * with one, OpenOCD (Debian's) is started as the GDB server with the build's arguments, and ends with no chip here.
 */
class EspIdfProfileTest : QemuFirmwareTest() {

  @Test
  fun `OpenOCD is started with the arguments of the ESP-IDF build`() {
    System.setProperty("idea.config.path", config.toString())
    Files.writeString(folder.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.16)\nproject(app C)\nadd_executable(app main.c)\n")
    Files.writeString(folder.resolve("main.c"), "int main(void) { return 0; }\n")
    Files.createDirectories(folder.resolve(".idea"))
    Files.writeString(folder.resolve(".idea/workspace.xml"), """<project><component name="Non-shared Debug Profiles"><CidrDebugProfilesState>
      <option name="debugProfiles"><debug-profile><option name="id" value="esp1"/><option name="type" value="esp-idf"/><option name="name" value="esp"/>
      <option name="settings"><settings><option name="autoStartMonitor" value="false"/></settings></option></debug-profile></option>
      </CidrDebugProfilesState></component><component name="CurrentDebugProfile"><option name="debugProfileId" value="esp1"/></component>
      <component name="PropertiesComponent">{"values":{"CidrDebugProfileConversion":"true"}}</component></project>""")
    project = Main.start(folder)
    CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)

    val noBuild = run("debug CMakeRunConfiguration")
    assertTrue(noBuild.contains("project_description.json"), noBuild)

    Files.writeString(folder.resolve("cmake-build-debug/project_description.json"),
                      """{"monitor_toolprefix": "", "debug_arguments_openocd": "-f board/st_nucleo_f4.cfg", "gdbinit_files": {}}""")
    run("debug CMakeRunConfiguration")
    val server = run("services esp")
    assertTrue(server.contains("Open On-Chip Debugger") && server.contains("Process terminated with exit code 1"), server)
  }
}
