/*
 * An action that compiles the selected source files through the registered project task runners.
 * update hides the action unless at least one selected file has a supported file type. It then
 * shows the action only when a runner is registered, and enables it only when some file can be
 * compiled. actionPerformed recomputes the same list, saves all documents and passes the files to
 * ProjectTaskManager.compile. Both paths rely on availableFiles, which keeps a file only if it
 * belongs to a module and some runner accepts a build task for that file alone.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.task.ProjectTaskManager
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.impl.ModuleFilesBuildTaskImpl
import com.jetbrains.cidr.lang.LanguageUtils
import com.jetbrains.cidr.project.CidrProjectAction

class CLionCompileCurrentFileAction : CidrProjectAction() {
  override fun actionPerformed(event: AnActionEvent) {
    val project = event.getData(CommonDataKeys.PROJECT) ?: return
    val files = event.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY) ?: return
    val availableFiles = availableFiles(project, files)
    // When no file can be built, the action returns here, before any document is saved.
    if (availableFiles.isEmpty()) return
    FileDocumentManager.getInstance().saveAllDocuments()
    val instance = ProjectTaskManager.getInstance(project)
    instance.compile(*(availableFiles.toTypedArray()))
  }

  override fun update(e: AnActionEvent) {
    val project = e.getData(CommonDataKeys.PROJECT)
    val files: Array<VirtualFile> = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY) ?: emptyArray()

    if (files.none { it.isRelevantFile() }) {
      e.presentation.isEnabledAndVisible = false
      return
    }

    // Hidden when no project task runner is registered
    val taskRunnerExists = !ProjectTaskRunner.EP_NAME.extensionList.isEmpty()
    e.presentation.isVisible = taskRunnerExists

    val availableFiles = availableFiles(project, files)
    e.presentation.isEnabled = taskRunnerExists && availableFiles.isNotEmpty()
    // This must follow the isEnabled assignment, because presentationText returns the plain label
    // for a disabled action.
    e.presentation.text = presentationText(e, availableFiles)
  }

  private fun VirtualFile.isRelevantFile(): Boolean = LanguageUtils.getInstance().isSupportedFileType(fileType)

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun isDumbAware(): Boolean = false

  /**
   * Returns an empty list for a null or disposed project, or when no runner is registered, so
   * callers need no checks of their own.
   */
  private fun availableFiles(project: Project?, files: Array<VirtualFile>): List<VirtualFile> {
    if (project == null || project.isDisposed) return emptyList()

    val taskRunners = ProjectTaskRunner.EP_NAME.extensionList
    if (taskRunners.isEmpty()) return emptyList()

    return files.filter { file ->
      val module: Module = ProjectFileIndex.getInstance(project).getModuleForFile(file, false) ?: return@filter false

      // Each file gets its own task, so files that some runner accepts still pass even when others
      // fail. For example, if three files are selected and one lies outside any module, two are
      // returned.
      val task = ModuleFilesBuildTaskImpl(module, false, arrayOf(file))
      taskRunners.any {
        it.canRun(project, task, null)
      }
    }
  }
}
