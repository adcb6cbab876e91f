package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.host.HostApplication
import com.intellij.host.HostNotifications
import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.run
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.waitFor
import com.jetbrains.cidr.cpp.execution.external.run.CLionExternalRunConfiguration
import com.jetbrains.cidr.cpp.execution.testing.CidrCompoundTestRunConfiguration
import com.jetbrains.cidr.execution.CidrBuildTarget
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Path
import javax.swing.JComboBox

/** Compound run configurations (of the custom build targets' context) and compound test configurations. */
class CompoundRunTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject
  private var notificationsBefore = 0

  private fun open() {
    System.setProperty("idea.config.path", config.toString())
    notificationsBefore = HostNotifications.shown().size
    CustomBuildFixture.write(folder, """<configuration name="checks" type="MiniTest" TARGET_NAME="tests" CONFIG_NAME="tests" RUN_PATH="tests"
        TEST_PATTERN="check_"><method v="2"><option name="CLION.COMPOUND.BUILD" enabled="true"/></method></configuration>""", withTests = true)
    project = Main.start(folder)
  }

  @AfterEach
  fun close() {
    if (::project.isInitialized) project.close()
  }

  private fun notifications() = HostNotifications.shown().drop(notificationsBefore).joinToString("\n") { it.content }

  @Test
  fun `a compound test configuration builds its test program and runs the tests of its pattern, or of a rerun's`() {
    open()
    val output = run(project, "run MiniTest checks")
    assertTrue(output.contains("started checks [MiniTest]"), output)
    assertTrue(output.contains("[ok] check_add\n[ok] check_sub\n2 tests, 0 failed\n"), output)
    assertFalse(output.contains("other_mul"), output)
    assertTrue(output.contains("Process finished with exit code 0"), output)
    assertTrue(waitFor { notifications().contains("Build 'make tests' finished") }, notifications())

    val settings = RunManager.getInstance(project).findConfigurationByName("checks")!!
    val configuration = settings.configuration as CidrCompoundTestRunConfiguration
    assertEquals("tests check_", configuration.suggestedName())
    val environment = ExecutionEnvironmentBuilder.create(DefaultRunExecutor.getRunExecutorInstance(), settings).build()
    val state = configuration.createState(environment, environment.executor, "other_")!!
    val handler = state.execute(environment.executor, environment.runner)!!.processHandler!!
    val text = StringBuilder()
    handler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        synchronized(text) { text.append(event.text) }
      }
    })
    handler.startNotify()
    assertTrue(handler.waitFor(60_000))
    assertTrue(synchronized(text) { text.contains("[FAILED] other_mul\n1 tests, 1 failed\n") }, text.toString())
    assertFalse(synchronized(text) { text.contains("check_add") }, text.toString())
    assertEquals(1, handler.exitCode)
  }

  @Test
  fun `the editor of a compound run configuration chooses another target and program, which then build and run`() {
    open()
    val configuration = RunManager.getInstance(project).findConfigurationByName("hello")!!.configuration as CLionExternalRunConfiguration
    HostApplication.getInstance().invokeAndWait {
      @Suppress("UNCHECKED_CAST")
      val editor = configuration.configurationEditor as SettingsEditor<RunConfiguration>
      val combos = combos(editor.component)
      editor.resetFrom(configuration)
      val targets = combos.first { combo -> (0 until combo.itemCount).any { combo.getItemAt(it) is CidrBuildTarget<*> } }
      assertEquals(listOf("hello", "tests"), (0 until targets.itemCount).map { (targets.getItemAt(it) as CidrBuildTarget<*>).name })
      assertEquals("hello", (targets.selectedItem as CidrBuildTarget<*>).name)
      targets.selectedIndex = 1
      combos.first { it.isEditable }.selectedItem = "tests"
      editor.applyTo(configuration)
    }
    assertEquals("tests", configuration.buildTarget?.name)
    assertEquals("tests", configuration.executableData?.path)

    val output = run(project, "run CLion_External_Run hello")
    assertTrue(output.contains("[FAILED] other_mul\n3 tests, 1 failed\n"), output)
    assertTrue(output.contains("Process finished with exit code 1"), output)
    assertTrue(waitFor { notifications().contains("Build 'make tests' finished") }, notifications())
  }

  private fun combos(container: Container): List<JComboBox<*>> =
    container.components.flatMap { (if (it is JComboBox<*>) listOf(it) else emptyList()) + (if (it is Container) combos(it) else emptyList()) }
}
