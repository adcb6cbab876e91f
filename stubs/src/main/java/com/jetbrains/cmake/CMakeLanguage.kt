// Stand-in for the CMake language plugin: the language, its file type and a plain parser of commands (no PSI of expressions).
package com.jetbrains.cmake

import com.intellij.host.HostFileParser
import com.intellij.host.HostPsiFile
import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cmake.psi.CMakeFile

object CMakeLanguage : Language("CMake")

/** CMakeLists.txt and *.cmake files. */
object CMakeListsFileType : LanguageFileType(CMakeLanguage) {
  override fun getName(): String = "CMakeLists.txt"

  override fun getDefaultExtension(): String = "cmake"

  @JvmStatic
  fun getAllExtensions(): List<String> = listOf("cmake", "txt")
}

/** Parses *.cmake and CMakeLists.txt files opened in the host (registered as host.fileParser). */
class CMakeFileParser : HostFileParser {
  override fun parse(project: Project, file: VirtualFile, text: String): HostPsiFile = CMakeFile(project, file.name, text, file)
}
