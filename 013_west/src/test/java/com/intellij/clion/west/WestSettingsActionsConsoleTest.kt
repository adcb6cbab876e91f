package com.intellij.clion.west

import com.intellij.clion.west.settings.WestSettings
import com.intellij.clion.west.ui.WestBoardsComboBox
import com.intellij.clion.west.ui.WestExternalToolConfigurable
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.host.HostProject
import com.intellij.host.HostStateStore
import com.intellij.icons.AllIcons
import com.intellij.idea.Main
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.cidr.coroutines.PreemptiveCoroutineScope
import com.jetbrains.cidr.cpp.cmake.CMakeRunner
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.concurrent.thread

/** West settings, actions and console hints on a West workspace, through the program's registrations and the West stand-in. */
class WestSettingsActionsConsoleTest {
  private val west = Path.of("../stubs/bin/west").toAbsolutePath().normalize().toString()

  private fun HostProject.execute(command: String): String =
    ByteArrayOutputStream().also { Main.execute(this, command, PrintStream(it, true)) }.toString()

  private fun waitFor(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 120_000
    while (!condition()) {
      check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
      Thread.sleep(100)
    }
  }

  /** The settings page; the boards combo lists the workspace's boards (`west boards`), the executable page finds the version (`west --version`) or why West does not run. */
  @Test
  fun boardsAndWestVersion(@TempDir dir: Path) {
    val project = Main.start(westWorkspace(dir))
    try {
      assertTrue("settings page: West" in project.execute("settings WestSettings"))
      val toolchain = CPPToolchains.getInstance().defaultToolchain!!
      val executable = AtomicProperty("west")
      val status = AtomicProperty(WestBoardsComboBox.LoadingStatus(AllIcons.General.Error, ""))
      val combo = WestBoardsComboBox(project, "", AtomicProperty<CPPToolchains.Toolchain?>(toolchain), executable, status)
      combo.setWorkerScope(PreemptiveCoroutineScope("test", CoroutineScope(Dispatchers.Default)))
      executable.set(west) // a change of the executable lists the boards again
      waitFor("boards") { combo.getBoardsModel().size > 1 }
      assertEquals(listOf("", "demo_board@1/soc1", "demo_board@2/soc1"), combo.getBoardsModel().items)

      val version = runBlocking { WestExternalToolConfigurable.VersionDetector.detect(project, CPPEnvironment(toolchain), "west", west) }
      assertTrue(version!!.getCommentText().contains("v1.2.0"), version.getCommentText())
      // a West executable that can't run: the comment says so, with the launch's error
      val missing = runBlocking { WestExternalToolConfigurable.VersionDetector.detect(project, CPPEnvironment(toolchain), "$dir/none/west", null) }
      assertTrue(missing!!.getCommentText().startsWith("Cannot run West: ") && "$dir/none/west" in missing.getCommentText(), missing.getCommentText())
    }
    finally {
      project.close()
    }
  }

  /** A run of west (or CMake) whose reload is cancelled returns once the tool has ended: it writes no build files afterwards. */
  @Test
  fun cancelledRunWaitsForTheTool(@TempDir dir: Path) {
    val environment = CPPEnvironment(CPPToolchains.getInstance().defaultToolchain!!)
    val parameters = CMakeRunnerStep.Parameters(environment, dir, dir, listOf(), true, mapOf()) {}
    val run = thread { runCatching { CMakeRunner.runCMakeBasedTool(parameters, GeneralCommandLine("sh", "-c", "sleep 1; touch $dir/written")) } }
    Thread.sleep(300)
    run.interrupt()
    run.join()
    assertTrue(Files.exists(dir.resolve("written")))
  }

  /** The settings page shows the stored profile (each profile's page is reset from it when first shown). */
  @Test
  fun settingsShowStoredProfile(@TempDir dir: Path) {
    val app = westWorkspace(dir)
    Files.createDirectories(app.resolve(".idea"))
    Files.writeString(app.resolve(".idea/misc.xml"), "<project version=\"4\"><component name=\"WestSettings\">" +
                                                     "{\"westProfiles\":{\"West\":{\"westExecutable\":\"$west\",\"boardName\":\"demo_board\",\"buildDir\":\"out-demo\"}}}</component></project>")
    val project = Main.start(app)
    try {
      CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      assertTrue("settings page: West" in project.execute("settings WestSettings"))
      repeat(3) { SwingUtilities.invokeAndWait {} } // the fields take the profile's values
      val page = ShowSettingsUtil.getInstance().lastShown!!
      val texts = UIUtil.findComponentsOfType(page.createComponent(), JTextField::class.java).map { it.text }
      assertTrue(west in texts && "out-demo" in texts, texts.toString())
      assertFalse(page.isModified)
    }
    finally {
      project.close()
    }
  }

  /** A West application loaded from its workspace: only the West profile reaches the West generator (the default CMake profile is kept, disabled). */
  @Test
  fun loadWestProject(@TempDir dir: Path) {
    westWorkspace(dir, board = "demo_board")
    val project = Main.start(dir)
    try {
      WestSettings.getInstance(project).updateWestProfile("West") { copy(westExecutable = west) }
      project.execute("open app/CMakeLists.txt")
      assertTrue("performed West.LoadWestProject" in project.execute("action West.LoadWestProject"))
      waitFor("the West project") { project.isInitializedWestProject }
      val workspace = CMakeWorkspace.getInstance(project)
      workspace.scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      assertEquals(listOf("West"), CMakeSettings.getInstance(project).activeProfiles.map { it.name })
      assertTrue(workspace.model!!.targets.any { it.name == "zephyr_final" })
    }
    finally {
      project.close()
    }
  }

  /** A plain CMake project converted to West reloads through `west build` with the profile's board; unloading it leaves no CMake project. */
  @Test
  fun convertReloadAndUnload(@TempDir dir: Path) {
    val app = westWorkspace(dir)
    val project = Main.start(app)
    try {
      val workspace = CMakeWorkspace.getInstance(project)
      workspace.scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      WestSettings.getInstance(project).updateWestProfile("West") { copy(westExecutable = west, boardName = "demo_board") }
      assertTrue("performed West.ConvertProject" in project.execute("action West.ConvertProject"))
      val cache = app.resolve("build/CMakeCache.txt")
      waitFor("west build's configuration") { Files.exists(cache) && "BOARD:UNINITIALIZED=demo_board" in Files.readString(cache) }
      workspace.scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      assertTrue(CMakeProjectFlavorService.getInstance(project).flavor is CMakeWestFlavor)
      assertTrue(workspace.model!!.targets.any { target -> target.name == "zephyr_final" && target.getBuildConfigurations().any { it.profileName == "West" } })
      // Rebuild Project runs west build again in the build directory the reload configured.
      val image = app.resolve("build/zephyr_final")
      val built = Files.getLastModifiedTime(image)
      assertTrue("performed CLionRebuildProject" in project.execute("action CLionRebuildProject"))
      waitFor("the rebuilt image") { Files.exists(image) && Files.getLastModifiedTime(image) > built }

      assertTrue("performed West.UnloadWestProject" in project.execute("action West.UnloadWestProject"))
      assertFalse(workspace.isInitialized)
    }
    finally {
      project.close()
    }
  }

  /** A West project whose profile has no board: west's missing-BOARD message gets the hint that opens the profile's settings. */
  @Test
  fun westProjectWithoutBoardHintsSettings(@TempDir dir: Path) {
    val app = westWorkspace(dir)
    val project = Main.start(app)
    try {
      WestSettings.getInstance(project).updateWestProfile("West") { copy(westExecutable = west) }
      project.execute("action West.ConvertProject")
      waitFor("the West flavor") { CMakeProjectFlavorService.getInstance(project).flavor is CMakeWestFlavor }
      CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      HostStateStore.saveAll()
    }
    finally {
      project.close()
    }
    // reopened, the West project's consoles get the West filters
    val reopened = Main.start(app)
    try {
      CMakeWorkspace.getInstance(reopened).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      val console = reopened.execute("toolwindow CMake")
      assertTrue(console.lines().any { it.trim() == "inlay: by the app. -> Open the profile settings" }, console)
    }
    finally {
      reopened.close()
    }
  }

  /** A Zephyr application loaded as a plain CMake project fails to find Zephyr; the CMake console hints to use West. */
  @Test
  fun zephyrAppInPlainProjectSuggestsWest(@TempDir dir: Path) {
    val app = westWorkspace(dir)
    Files.writeString(app.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.20)\nfind_package(Zephyr REQUIRED)\nproject(app C)\n")
    val project = Main.start(app)
    try {
      CMakeWorkspace.getInstance(project).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      val console = project.execute("toolwindow CMake")
      assertTrue(console.lines().any { "inlay: " in it && "of the following names:" in it && it.endsWith("-> Use west") }, console)
    }
    finally {
      project.close()
    }
  }
}
