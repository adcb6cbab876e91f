package com.jetbrains.cidr.cpp.execution

import com.intellij.cidr.translateCode.CidrTranslateCodeService
import com.intellij.cidr.translateCode.CidrTranslationResult
import com.intellij.host.HostApplication
import com.intellij.host.HostProject
import com.intellij.ide.util.PropertiesComponent
import com.intellij.idea.Main
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.run
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.waitFor
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Show Translated Code, the compiler's half: the assembly of the open file by gcc -S (g++ for C++), with names demangled by c++filt. */
class AssemblyTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject
  private val x86 = System.getProperty("os.arch").let { it == "amd64" || it == "x86_64" || it.matches(Regex("i[3-6]86")) }

  private fun open() {
    System.setProperty("idea.config.path", config.toString())
    CustomBuildFixture.write(folder)
    Files.writeString(folder.resolve("shapes.cpp"), "namespace shapes {\nint area(int w, int h) {\n  return w * h;\n}\n}\n")
    project = Main.start(folder)
  }

  @AfterEach
  fun close() {
    PropertiesComponent.getInstance().setValue("clion.compiler.asm.use.intel.syntax", null)
    if (::project.isInitialized) project.close()
  }

  /** Shows the assembly of the file and waits for the result. */
  private fun showAssembly(file: String): CidrTranslationResult {
    val service = CidrTranslateCodeService.getInstance(project)
    val before = service.lastResult
    run(project, "open $file")
    assertEquals("performed ShowTranslatedCode\n", run(project, "action ShowTranslatedCode"))
    assertTrue(waitFor { service.lastResult !== before })
    return service.lastResult!!
  }

  @Test
  fun `the assembly of a C file comes from gcc -S, its lines tied to the source lines, and an option translates again`() {
    open()
    val result = showAssembly("hello.c")
    val lines = result.text.lines()
    assertTrue(lines.contains("main:"), result.text)
    assertFalse(lines.any { it.trim().startsWith(".cfi") || it.trim().startsWith(".loc") }, result.text)
    assertTrue(result.command!!.arguments.containsAll(listOf("-S", "-o", "-", "-g", folder.resolve("hello.c").toString())), result.command.toString())
    assertFalse(result.command!!.arguments.contains("-c"), result.command.toString())
    // the call of getenv (call on x86, bl on ARM) stems from line 6
    val getenv = result.entries!!.filter { entry -> entry.translatedLines.any { lines[it].contains("getenv") } }
    assertEquals(setOf(6), getenv.map { it.srcLine }.toSet(), result.entries.toString())
    val editor = run(project, "editor")
    assertTrue(editor.startsWith("editor hello.c.disassembly\n") && editor.contains("main:"), editor)
    if (x86) assertTrue(result.text.contains("%"), "AT&T syntax by default")

    val option = result.options!!.single()
    val service = CidrTranslateCodeService.getInstance(project)
    HostApplication.getInstance().invokeAndWait {
      option.actionPerformed(AnActionEvent.createFromAnAction(option, null, "test", Main.dataContext(project)))
    }
    assertTrue(waitFor { service.lastResult !== result })
    val intel = service.lastResult!!
    assertTrue(intel.text.contains("getenv"), intel.text)
    if (x86) {
      assertTrue(intel.command!!.arguments.contains("-masm=intel"), intel.command.toString())
      assertFalse(intel.text.lines().any { it.trim().startsWith("call") && it.contains("%") }, intel.text)
    }
    else {
      // the compiler has no Intel syntax for this target: the option is there, disabled, and changes nothing
      assertFalse(intel.command!!.arguments.any { it.startsWith("-masm") }, intel.command.toString())
      val event = AnActionEvent.createFromAnAction(option, null, "test", Main.dataContext(project))
      option.update(event)
      assertFalse(event.presentation.isEnabled)
    }
  }

  @Test
  fun `C++ names are shown demangled, and a file that does not compile shows the compiler's errors`() {
    open()
    val result = showAssembly("shapes.cpp")
    assertTrue(result.text.lines().contains("shapes::area(int, int):"), result.text)
    assertFalse(result.text.contains("_ZN6shapes4areaEii"), result.text)
    assertTrue(result.entries!!.isNotEmpty() && result.entries.all { it.srcLine in 2..4 }, result.entries.toString())

    Files.writeString(folder.resolve("broken.c"), "int f(void) { return missing; }\n")
    val broken = showAssembly("broken.c")
    assertTrue(broken.text.contains("error:") && broken.text.contains("missing"), broken.text)
  }
}
