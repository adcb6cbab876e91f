package com.intellij.clion.embedded.execution.rtos

import com.intellij.host.HostApplication
import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.util.ThreeState
import com.intellij.util.ui.ThreeStateCheckBox
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import javax.swing.JCheckBox
import javax.swing.JComboBox

/** The RTOS settings page: what it shows and applies is the project's RTOS settings, the tasks-as-threads choice included. */
class RtosSettingsConfigurableTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var project: HostProject

  @AfterEach
  fun close() {
    if (::project.isInitialized) project.close()
  }

  private fun all(container: Container): List<Component> = container.components.flatMap { listOf(it) + (if (it is Container) all(it) else emptyList()) }

  @Test
  fun `the page applies and shows the RTOS type and the tasks-as-threads choice`() {
    project = Main.start(folder)
    val out = ByteArrayOutputStream()
    Main.execute(project, "settings settings.rtos.enable", PrintStream(out, true))
    assertTrue(out.toString().contains("Show RTOS tasks as threads"), out.toString())

    val configurable = RtosSettingsConfigurable(project)
    HostApplication.getInstance().invokeAndWait {
      val components = all(configurable.createComponent()!!)
      val threads = components.filterIsInstance<ThreeStateCheckBox>().single()
      assertEquals(ThreeStateCheckBox.State.DONT_CARE, threads.state)
      components.filterIsInstance<JCheckBox>().first { it !is ThreeStateCheckBox }.isSelected = true
      components.filterIsInstance<JComboBox<*>>().single().selectedItem = RtosType.FREERTOS
      threads.state = ThreeStateCheckBox.State.SELECTED
      configurable.apply()
    }
    val state = RtosSettings.getState(project)
    assertEquals(listOf(true, RtosType.FREERTOS, ThreeState.YES), listOf(state.isRtosEnabled, state.rtosType, state.threadsEnabled))

    state.threadsEnabled = ThreeState.NO
    HostApplication.getInstance().invokeAndWait {
      configurable.reset()
      val threads = all(configurable.createComponent()!!).filterIsInstance<ThreeStateCheckBox>().single()
      assertEquals(ThreeStateCheckBox.State.NOT_SELECTED, threads.state)
    }
  }
}
