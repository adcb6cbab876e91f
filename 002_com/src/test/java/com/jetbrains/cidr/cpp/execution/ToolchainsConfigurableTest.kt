package com.jetbrains.cidr.cpp.execution

import com.intellij.host.HostApplication
import com.intellij.host.HostProject
import com.intellij.host.HostStateStore
import com.intellij.idea.Main
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Pair
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.run
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsConfigurable
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.awt.Component
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComboBox
import javax.swing.JTextField

/** The Toolchains page: toolchains are added, edited, made the default and renamed there, and kept by the application. */
class ToolchainsConfigurableTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject

  @AfterEach
  fun close() {
    CPPToolchains.getInstance().setToolchains(emptyList())
    if (::project.isInitialized) project.close()
  }

  private fun all(container: Container): List<Component> = container.components.flatMap { listOf(it) + (if (it is Container) all(it) else emptyList()) }

  @Test
  fun `a toolchain added on the page with its own GDB becomes the default one, and a rename is told`() {
    System.setProperty("idea.config.path", config.toString())
    CustomBuildFixture.write(folder)
    project = Main.start(folder)
    val page = run(project, "settings CPPToolchains")
    assertTrue(page.startsWith("settings page: Toolchains\n") && page.contains("text: Default"), page)

    val renamed = ArrayList<Pair<String, String>>()
    var applied = 0
    ApplicationManager.getApplication().messageBus.connect(project).subscribe(CPPToolchainsConfigurable.TOPIC, object : CPPToolchainsConfigurable.Listener {
      override fun toolchainsChanged(newToolchains: List<CPPToolchains.Toolchain>, renames: List<Pair<String, String>>) {
        renamed.addAll(renames)
      }

      override fun toolchainsApplied() {
        applied++
      }
    })

    val configurable = CPPToolchainsConfigurable()
    HostApplication.getInstance().invokeAndWait {
      val components = all(configurable.createComponent())
      val fields = components.filterIsInstance<JTextField>()
      val name = fields.first { it.text == "Default" }
      assertFalse(configurable.isModified)

      configurable.addToolchain()
      assertEquals("System", name.text)
      name.text = "GCC"
      @Suppress("UNCHECKED_CAST")
      val debuggerKind = components.filterIsInstance<JComboBox<*>>().first { it.getItemAt(0) is CPPDebugger.Kind } as JComboBox<CPPDebugger.Kind>
      debuggerKind.selectedItem = CPPDebugger.Kind.CUSTOM_GDB
      fields.last().text = "/usr/bin/gdb"
      configurable.moveSelectedFirst()
      assertTrue(configurable.isModified)
      configurable.apply()
    }
    assertEquals(listOf("GCC", "Default"), CPPToolchains.getInstance().toolchains.map { it.name })
    val default = CPPToolchains.getInstance().defaultToolchain!!
    assertEquals(CPPDebugger.create(CPPDebugger.Kind.CUSTOM_GDB, "/usr/bin/gdb"), default.debugger)
    assertEquals(1, applied)
    assertTrue(renamed.isEmpty(), renamed.toString())

    val fresh = CPPToolchainsConfigurable()
    HostApplication.getInstance().invokeAndWait {
      val fields = all(fresh.createComponent()).filterIsInstance<JTextField>()
      fresh.setSelectedToolchain("Default")
      fields.first { it.text == "Default" }.text = "Plain"
      fresh.apply()
    }
    assertEquals(listOf(Pair("Default", "Plain")), renamed)
    assertEquals(listOf("GCC", "Plain"), CPPToolchains.getInstance().toolchains.map { it.name })
    HostStateStore.saveAll()
    val saved = Files.readString(config.resolve("options/cpp.toolchains.xml"))
    assertTrue(saved.contains("GCC") && saved.contains("/usr/bin/gdb") && saved.contains("Plain"), saved)
  }
}
