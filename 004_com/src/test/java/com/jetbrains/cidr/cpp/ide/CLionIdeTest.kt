package com.jetbrains.cidr.cpp.ide

import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.lang.IdeLanguageCustomization
import com.intellij.lang.Language
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

class CLionIdeTest {
  companion object {
    lateinit var dir: Path
    lateinit var project: HostProject

    @BeforeAll
    @JvmStatic
    fun start() {
      dir = Files.createTempDirectory("clionIde")
      System.setProperty("idea.config.path", dir.resolve("config").toString())
      System.setProperty("idea.system.path", dir.resolve("system").toString())
      project = Main.start(Files.createDirectories(dir.resolve("project")))
    }

    private fun run(command: String): String {
      val out = ByteArrayOutputStream()
      Main.execute(project, command, PrintStream(out, true))
      return out.toString()
    }
  }

  @Test
  fun `config import copies the old config and keeps it on the classic engine`() {
    val old = Files.createDirectories(dir.resolve("old/options"))
    Files.writeString(old.resolve("editor.xml"), "<application/>")
    run("importconfig " + old.parent)
    val config = dir.resolve("config")
    assertEquals("<application/>", Files.readString(config.resolve("options/editor.xml")))
    val properties = Properties().apply { Files.newBufferedReader(config.resolve("idea.properties")).use { load(it) } }
    assertEquals("classic", properties.getProperty("idea.suppressed.plugins.set.selector"))
  }

  @Test
  fun `the traversal starter relaunches itself with the new engine's paths`() {
    val output = run("starter traverseUI")
    assertTrue(output.contains("Running traverseUI with Radler language plugin"), output)
    assertTrue(output.contains("starter exited with 0"), output)
    assertTrue(Files.isRegularFile(dir.resolve("system_radler/searchableOptions/searchableOptions.txt")))
  }

  @Test
  fun `the primary languages are those of the C family and CMake that are present, in order`() {
    val cmake = object : Language("CMake") {}
    val cpp = object : Language("C++") {}
    assertEquals(listOf(cpp, cmake), IdeLanguageCustomization.getInstance().primaryIdeLanguages)
  }
}
