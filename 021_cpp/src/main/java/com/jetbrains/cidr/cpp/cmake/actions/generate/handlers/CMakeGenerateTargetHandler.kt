package com.jetbrains.cidr.cpp.cmake.actions.generate.handlers

import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cmake.psi.CMakeFile
import java.io.File

/**
 * Adds `COMMAND(NAME SOURCES)` on a line of its own at the caret: NAME is [baseName] made unique among the loaded
 * model's targets and the file's own, SOURCES the source files of the CMake file's folder that no loaded target builds.
 */
abstract class CMakeGenerateTargetHandler(private val command: String, private val baseName: String) : CodeInsightActionHandler {
  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    val model = CMakeWorkspace.getInstance(project).model
    val names = model?.targets.orEmpty().map { it.name }.toMutableSet()
    (file as? CMakeFile)?.topLevelCommands?.filter { it.name.startsWith("add_", ignoreCase = true) }
      ?.forEach { it.arguments.firstOrNull()?.let(names::add) }
    val name = generateSequence(1) { it + 1 }.map { if (it == 1) baseName else "$baseName$it" }.first { it !in names }

    val built = model?.targets.orEmpty().flatMap { target -> target.configurations.flatMap { it.sources } }.map { it.absoluteFile }.toSet()
    val dir = file.virtualFile?.parent?.path?.let(::File)
    val sources = dir?.listFiles().orEmpty()
      .filter { it.isFile && OCFileTypeHelpers.isSourceFile(it.name) && it.absoluteFile !in built }
      .map { it.name }.sorted()

    val document = editor.document
    val offset = editor.caretModel.offset
    val lineStart = document.getLineStartOffset(document.getLineNumber(offset))
    val text = "$command(${(listOf(name) + sources).joinToString(" ")})\n"
    document.insertString(lineStart, text)
    editor.caretModel.moveToOffset(lineStart + text.length - 1)
  }
}

class CMakeGenerateExecutableTargetHandler : CMakeGenerateTargetHandler("add_executable", "executable")

class CMakeGenerateLibraryTargetHandler : CMakeGenerateTargetHandler("add_library", "library")
