package com.jetbrains.cidr.cpp.execution

import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.run
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** Console filters (file:line links), the converter of old configurations, usage statistics. */
class FiltersConverterStatisticsTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject

  private fun open(extraConfigurations: String = "") {
    System.setProperty("idea.config.path", config.toString())
    CustomBuildFixture.write(folder, extraConfigurations)
    project = Main.start(folder)
  }

  @AfterEach
  fun close() {
    if (::project.isInitialized) project.close()
  }

  @Test
  fun `places a program prints become links to the project's files, other names stay text`() {
    Files.writeString(folder.resolve("links.c"), """#include <stdio.h>
int main(void) {
  printf("links.c:3: relative\n");
  printf("%s:4:7: absolute with a column\n", "${folder.resolve("links.c")}");
  printf("missing.c:5: no such file\n");
  return 0;
}
""")
    assertTrue(ProcessBuilder("gcc", "-o", "links", "links.c").directory(folder.toFile()).inheritIO().start().waitFor(60, TimeUnit.SECONDS))
    open("""<configuration name="links" type="CLion_External_Run" TARGET_NAME="hello" CONFIG_NAME="hello" RUN_PATH="links"/>""")
    val output = run(project, "run CLion_External_Run links")
    assertTrue(output.contains("link: links.c:3 -> $folder/links.c:3:1"), output)
    assertTrue(output.contains("link: $folder/links.c:4:7 -> $folder/links.c:4:7"), output)
    assertFalse(output.contains("link: missing.c"), output)
  }

  @Test
  fun `an old GDB server configuration gets the build step of compound configurations when the project opens`() {
    open("""<configuration name="old" type="com.jetbrains.cidr.remote.gdbserver.type"><method v="2"><option name="CLION.BUILD" enabled="false"/></method></configuration>""")
    val workspace = Files.readString(folder.resolve(".idea/workspace.xml"))
    val old = workspace.substringAfter("name=\"old\"")
    assertTrue(old.contains("name=\"CLION.COMPOUND.BUILD\"") && old.contains("enabled=\"true\""), workspace)
    assertFalse(workspace.contains("CLION.BUILD\""), workspace)
  }

  @Test
  fun `launches are counted by configuration type, and the debug profiles' settings are reported by their signature`() {
    open()
    run(project, "run CLion_External_Run")
    val statistics = run(project, "statistics")
    assertTrue(statistics.contains("counter cidr.run.launches/1 launched {type=CLion_External_Run}"), statistics)
    val settings = statistics.lines().filter { it.startsWith("state cidr.debugger.profiles.settings/1 profile.settings ") }
    // the GDB profile converted from the default toolchain, once per day for the application's profiles
    assertTrue(settings.any { it.contains("scope=APPLICATION") && it.contains("type=gdb") && it.contains("count=1") &&
                              it.contains("has_custom_executable=false") }, statistics)
  }
}
