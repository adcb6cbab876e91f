package com.jetbrains.cidr.cpp.cmake

import com.intellij.host.HostProject
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory
import com.intellij.idea.Main
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.cpp.CMakeBundle
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The CMakeLists.txt templates the plugin registers fill in to projects that CMake configures. */
class CMakeTemplatesTest {
  @TempDir
  lateinit var folder: Path
  private var project: HostProject? = null

  @AfterEach
  fun close() {
    project?.close()
  }

  @Test
  fun `each C and C++ CMakeLists template, filled in, configures with cmake`() {
    project = Main.start(folder)
    val group = ExtensionPointName.create<FileTemplateGroupDescriptorFactory>("com.intellij.fileTemplateGroup").extensionList
      .map { it.fileTemplatesDescriptor }.single { it.title == CMakeBundle.message("cmake") }
    val names = group.templates.map { it.fileName }
    assertEquals(listOf("c.library", "c.executable", "cpp.library", "cpp.executable"), names.map { it.removeSuffix(".CMakeLists.txt") })
    for (name in names) {
      val source = if (name.startsWith("cpp")) "main.cpp" else "main.c"
      val values = mapOf("PROJECT_NAME" to "demo", "CMAKE_MAJOR_VERSION" to "3", "CMAKE_MINOR_VERSION" to "20",
                         "CMAKE_LANGUAGE_VERSION" to if (source == "main.c") "11" else "17", "CMAKE_LIBRARY_TYPE" to "STATIC",
                         "CMAKE_DEFAULT_PROJECT_FILE" to source)
      val text = javaClass.classLoader.getResource("fileTemplates/j2ee/$name.ft")!!.readText()
      val dir = Files.createDirectories(folder.resolve(name))
      Files.writeString(dir.resolve("CMakeLists.txt"), values.entries.fold(text) { t, (k, v) -> t.replace("\${$k}", v) })
      Files.writeString(dir.resolve(source), "int main(void) { return 0; }\n")
      val process = ProcessBuilder("cmake", "-S", ".", "-B", "build").directory(dir.toFile()).redirectErrorStream(true).start()
      val output = process.inputStream.bufferedReader().readText()
      assertEquals(0, process.waitFor(), "$name:\n$output")
    }
  }
}
