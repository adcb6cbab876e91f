package com.jetbrains.cidr.cpp.cmake.actions.newFile

import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import java.nio.file.Path

/**
 * The loaded targets that a CMake file of the project defines (the project's CMakeLists.txt files the last reload read),
 * each with its command.
 */
internal suspend fun collectTargets(project: Project, cMakeWorkspace: CMakeWorkspace): List<CMakeNewFileTarget> = readAction {
  val model = cMakeWorkspace.model ?: return@readAction emptyList()
  val projectDir = cMakeWorkspace.projectPath.toAbsolutePath().normalize()
  val files = model.cMakeDependencyFiles.map { it.toPath().toAbsolutePath().normalize() }
    .filter { it.fileName.toString() == "CMakeLists.txt" && it.startsWith(projectDir) }.sorted()
    .mapNotNull { LocalFileSystem.getInstance().findFileByNioFile(it) }
  model.targets.mapNotNull { target ->
    files.firstNotNullOfOrNull { file ->
      val text = FileDocumentManager.getInstance().getDocument(file)?.text ?: return@firstNotNullOfOrNull null
      findTargetCommand(text, target.name)?.let { CMakeNewFileTarget(target.name, CMakeTargetType.of(it)!!, file, it) }
    }
  }
}

/** The project's top CMakeLists.txt, where new targets are defined. */
internal suspend fun collectBestFile(project: Project, cMakeWorkspace: CMakeWorkspace): PsiFile? = readAction {
  LocalFileSystem.getInstance().findFileByNioFile(cMakeWorkspace.projectPath.resolve("CMakeLists.txt"))?.let { PsiManager.getInstance(project).findFile(it) }
}

/**
 * The targets a new file most likely belongs to: those that build the sample file, else those of the CMake file
 * nearest above the file's path.
 */
internal fun collectBestTargets(targets: List<CMakeNewFileTarget>,
                                sampleFile: PsiFile?,
                                currentPath: String?,
                                ocWorkspace: OCWorkspace,
                                cMakeWorkspace: CMakeWorkspace): List<CMakeNewFileTarget> {
  sampleFile?.virtualFile?.let { sample ->
    val names = ocWorkspace.getConfigurationsForFile(sample).mapNotNull { cMakeWorkspace.getCMakeConfigurationFor(it)?.target?.name }.toSet()
    if (names.isNotEmpty()) return targets.filter { it.name in names }
  }
  val path = currentPath?.let { Path.of(it).toAbsolutePath().normalize() } ?: return emptyList()
  val nearest = targets.map { it.directory }.filter { path.startsWith(it) }.maxByOrNull { it.nameCount } ?: return emptyList()
  return targets.filter { it.directory == nearest }
}
