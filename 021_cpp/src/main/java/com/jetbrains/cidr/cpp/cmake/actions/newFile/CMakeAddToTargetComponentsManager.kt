package com.jetbrains.cidr.cpp.cmake.actions.newFile

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.cpp.cmake.actions.newFile.base.AddToTargetComponentsManagerBase
import com.jetbrains.cidr.cpp.cmake.actions.newFile.base.NewFileTarget
import com.jetbrains.cidr.cpp.cmake.actions.newFile.base.NewTargetFieldBase
import com.jetbrains.cidr.cpp.cmake.actions.newFile.base.PreviewTextFieldBase
import com.jetbrains.cidr.cpp.cmake.actions.newFile.base.TargetType
import com.jetbrains.cmake.psi.CMakeCommand
import com.jetbrains.cmake.psi.CMakeElementFactory
import com.jetbrains.cmake.psi.util.CMakePsiUtils
import java.nio.file.Path

/** The add-to-target components of a CMake project: its targets' commands as previews, new targets as new commands. */
class CMakeAddToTargetComponentsManager(project: Project) : AddToTargetComponentsManagerBase<CMakeNewFileTarget, CMakeTargetType>(project) {
  override fun createPreviewTextFieldComponentInternal(project: Project): PreviewTextFieldBase<CMakeNewFileTarget> =
    object : PreviewTextFieldBase<CMakeNewFileTarget>() {
      override fun previewText(target: CMakeNewFileTarget): String = target.previewText()
    }

  override fun createAddTargetComponentInternal(project: Project,
                                                defaultPsiFile: PsiFile,
                                                focusedTarget: GraphProperty<CMakeNewFileTarget?>,
                                                targets: GraphProperty<List<CMakeNewFileTarget>>,
                                                existingTargetNames: GraphProperty<Set<String>>,
                                                selectedTargets: GraphProperty<List<CMakeNewFileTarget>>,
                                                addTarget: GraphProperty<Boolean>): NewTargetFieldBase<CMakeNewFileTarget, CMakeTargetType> =
    object : NewTargetFieldBase<CMakeNewFileTarget, CMakeTargetType>(CMakeTargetType.entries, focusedTarget, targets, existingTargetNames, selectedTargets) {
      override fun createTarget(name: String, type: CMakeTargetType) = CMakeNewFileTarget(name, type, defaultPsiFile.virtualFile, null)
    }
}

/** The CMake commands that define targets of each type. */
enum class CMakeTargetType(val command: String, override val presentableName: String) : TargetType {
  EXECUTABLE("add_executable", "Executable"),
  LIBRARY("add_library", "Library");

  companion object {
    fun of(command: CMakeCommand): CMakeTargetType? = entries.firstOrNull { CMakePsiUtils.isCommand(command, it.command) }
  }
}

/**
 * A target of a CMake project as its CMake file defines it (`add_executable(NAME ...)`, `add_library(NAME ...)`), or a
 * new one to be defined at the end of that file.
 */
class CMakeNewFileTarget(override val name: String, val type: CMakeTargetType, val cmakeFile: VirtualFile, override val element: CMakeCommand?)
  : NewFileTarget<CMakeCommand> {
  /** The folder of the target's CMake file, which the added files' paths are written relative to. */
  val directory: Path get() = Path.of(cmakeFile.parent.path).toAbsolutePath().normalize()

  fun previewText(): String = "${cmakeFile.name}: " + (element?.text ?: "${type.command}($name)")

  /** After the command's last argument (a new command at the end of the file), the files' paths; the file is saved. */
  override fun addFiles(files: List<VirtualFile>) {
    val documents = FileDocumentManager.getInstance()
    val document = documents.getDocument(cmakeFile) ?: return
    val paths = files.map { file -> Path.of(file.path).toAbsolutePath().normalize().let { if (it.startsWith(directory)) directory.relativize(it) else it } }
      .map { it.toString().replace('\\', '/') }
    val command = findTargetCommand(document.text, name)
    val end = command?.cMakeArgumentList?.lastOrNull()?.textRange?.endOffset
    if (end != null) document.insertString(end, paths.joinToString("") { " $it" })
    else {
      val text = document.text
      document.insertString(text.length, (if (text.isEmpty() || text.endsWith("\n")) "" else "\n") + "${type.command}($name ${paths.joinToString(" ")})\n")
    }
    documents.saveAllDocuments()
  }

  override fun toString(): String = name
}

/** The command of the CMake file's text that defines the target of that name (not an alias or an imported target). */
internal fun findTargetCommand(text: String, name: String): CMakeCommand? =
  CMakeElementFactory.createFile(null, text).topLevelCommands.firstOrNull { command ->
    CMakeTargetType.of(command) != null && command.arguments.firstOrNull() == name &&
    command.arguments.none { it == "ALIAS" || it == "IMPORTED" }
  }
