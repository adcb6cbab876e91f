package com.jetbrains.cidr.cpp.execution

import com.intellij.host.HostNotifications
import com.intellij.host.HostProject
import com.intellij.host.HostStateStore
import com.intellij.idea.Main
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.tools.BaseToolSelectComboBox
import com.intellij.tools.Tool
import com.intellij.util.ui.UIUtil
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.run
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.waitFor
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildManager
import com.jetbrains.cidr.cpp.execution.external.build.CLionProjectToolManager
import com.jetbrains.cidr.cpp.execution.external.build.ui.CLionExternalConfigurable
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.SwingUtilities

class CustomBuildRunTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject
  private var notificationsBefore = 0

  private fun open(extraConfigurations: String = "") {
    System.setProperty("idea.config.path", config.toString())
    notificationsBefore = HostNotifications.shown().size
    CustomBuildFixture.write(folder, extraConfigurations)
    project = Main.start(folder)
  }

  @AfterEach
  fun close() {
    if (::project.isInitialized) project.close()
  }

  private fun notifications() = HostNotifications.shown().drop(notificationsBefore).joinToString("\n") { it.content }

  @Test
  fun `a Custom Build Application builds its target with make, then runs the program with links to the places it prints`() {
    open()
    val output = run(project, "run CLion_External_Run")
    assertTrue(output.contains("started hello [CLion_External_Run]"), output)
    assertTrue(output.contains("arg 1: one\narg 2: two\nhi\n"), output)
    assertTrue(output.contains("Process finished with exit code 3"), output)
    assertTrue(output.contains("link: hello.c:7 -> $folder/hello.c:7:1".replace('\\', '/')), output)
    assertTrue(notifications().contains("Build 'make' finished"), notifications())
  }

  @Test
  fun `rebuild of the project or target cleans then builds and shows the Messages tool window, and compile file checks the open file`() {
    open()
    Files.writeString(folder.resolve("hello"), "stale")
    assertEquals("performed CLionRebuildProject\n", run(project, "action CLionRebuildProject"))
    assertTrue(waitFor { notifications().contains("Build 'make' finished") }, notifications())
    assertTrue(notifications().indexOf("Build 'make clean' finished") < notifications().indexOf("Build 'make' finished"))
    assertFalse(Files.readString(folder.resolve("hello"), Charsets.ISO_8859_1).startsWith("stale"))
    assertTrue(waitFor { ToolWindowManager.getInstance(project).getToolWindow("Messages")!!.isVisible })

    // the target of the selected configuration, again from clean
    val before = notifications().split("\n").size
    assertEquals("performed CLionRebuildTarget\n", run(project, "action CLionRebuildTarget"))
    assertTrue(waitFor { notifications().split("\n").drop(before).any { it.startsWith("Build 'make' finished") } }, notifications())
    assertTrue(notifications().split("\n").drop(before).first().startsWith("Build 'make clean' finished"), notifications())

    Files.writeString(folder.resolve("hello.c"), CustomBuildFixture.HELLO.replace("return 3;", "return undefined;"))
    run(project, "open hello.c")
    assertEquals("performed CLionCompileCurrentFile\n", run(project, "action CLionCompileCurrentFile"))
    val log = ToolWindowManager.getInstance(project).getToolWindow("Messages")!!.contentManager
    val console = { log.contents.firstOrNull { it.displayName == "Build Log" }?.component as? ConsoleViewImpl }
    assertTrue(waitFor { console()?.text?.contains("undefined\u2019 undeclared") == true || console()?.text?.contains("undefined' undeclared") == true }, console()?.text)
    assertTrue(console()!!.hyperlinks.any { it.hyperlinkInfo.toString().endsWith("/hello.c:9:10") }, console()!!.text)
  }

  @Test
  fun `the Custom Build Targets page edits the targets, which the project keeps`() {
    open()
    val configurable = CLionExternalConfigurable(project)
    configurable.createComponent()
    configurable.reset()
    assertFalse(configurable.isModified)
    val manager = CLionExternalBuildManager.getInstance(project)
    manager.targets = emptyList()
    assertTrue(configurable.isModified)
    configurable.apply()
    assertEquals(listOf("hello"), manager.targets.map { it.name })
    HostStateStore.saveAll()
    assertTrue(Files.readString(folder.resolve(".idea/customTargets.xml")).contains("actionId=\"Tool_External Tools_make clean\""))
    assertTrue(run(project, "settings CLionExternalConfigurable").contains("settings page: Custom Build Targets\n"))
  }

  @Test
  fun `OK in the tools dialog of the Custom Build Targets page saves the tools and tells the page's tool lists`() {
    open()
    val configurable = CLionExternalConfigurable(project)
    val page = configurable.createComponent()!!
    configurable.reset()
    val chooser = UIUtil.findComponentOfType(page, BaseToolSelectComboBox::class.java)
    run(project, "dialog Name=make all; Arguments=-B hello; ok")
    SwingUtilities.invokeAndWait { UIUtil.findComponentsOfType(chooser, JButton::class.java).first { it.text == "..." }.doClick() }
    SwingUtilities.invokeAndWait {}
    assertEquals("-B hello", CLionProjectToolManager.getInstance(project).findTool("Tool_External Tools_make all")?.parameters)
    val listed = (0 until chooser.comboBox.itemCount).map { (chooser.comboBox.getItemAt(it) as Tool).name }
    assertEquals(listOf("make all", "make clean"), listed)
  }
}
