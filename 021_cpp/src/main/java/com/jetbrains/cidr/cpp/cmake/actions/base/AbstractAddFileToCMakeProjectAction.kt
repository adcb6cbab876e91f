/*
 * Adds selected C/C++ source or header files that are not yet part of the project to CMake
 * targets. update and actionPerformed both call getFiles, which keeps only valid, non-directory,
 * non-scratch, non-excluded source or header files that lie outside the project. actionPerformed
 * recomputes that list under a read action on a background dispatcher and then switches to the EDT
 * to show the dialog. If the user confirms, addFilesToTargets passes the files to the dialog's
 * handler inside one undoable write command.
 */
package com.jetbrains.cidr.cpp.cmake.actions.base

import com.intellij.ide.scratch.ScratchUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.actions.FlavoredCMakeAction
import com.jetbrains.cidr.cpp.cmake.actions.newFile.CMakeAddFileToProjectDialog
import com.jetbrains.cidr.cpp.cmake.actions.newFile.CMakeAddToTargetComponentHandler
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.daemon.OCFileScopeProvider
import com.jetbrains.cidr.lang.formatting.CidrFormattingModelBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AbstractAddFileToCMakeProjectAction(flavor: CMakeFlavor) : FlavoredCMakeAction(flavor) {
    init {
        // The flavor's project type is inserted into both the text and the description templates.
        templatePresentation.text = CMakeBundle.message("cmake.action.addFileToProject.text", flavor.projectType)
        templatePresentation.description = CMakeBundle.message("cmake.action.addFileToProject.description", flavor.projectType)
    }

    /**
     * Because the action is not dumb-aware, the platform disables it while indexes are being
     * built.
     */
    override fun isDumbAware() = false

    override fun update(e: AnActionEvent) {
        super.update(e)

        val files = getFiles(e)

        when {
            // With no qualifying files the action is hidden, even if the flavor check passed; with
            // several files the template text set in init stays.
            files.isEmpty() -> e.presentation.isEnabledAndVisible = false

            // The menu text shortens the file name to 30 characters with an ellipsis, while the
            // description keeps the full name.
            files.size == 1 -> files.first()!!.let { file ->
                e.presentation.setText(
                        CMakeBundle.message("cmake.action.addFileToProject.single.text",
                                StringUtil.shortenPathWithEllipsis(file.name, 30),
                                flavor.projectType),
                        false)
                e.presentation.description = CMakeBundle.message("cmake.action.addFileToProject.single.description", file.name, flavor.projectType)
            }
        }
    }


    private fun getFiles(e: AnActionEvent): List<VirtualFile> {
        val project = e.project ?: return emptyList()

        val files = e.dataContext.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY) ?: return emptyList()
        return files.asSequence()
                .filter { !it.isDirectory }
                .filter { OCFileTypeHelpers.isSourceFile(it.name) || OCFileTypeHelpers.isHeaderFile(it.name) }
                .filter { isNotProjectFile(project, it) }
                .filter { !ProjectFileIndex.getInstance(project).isExcluded(it) }
                .toList()
    }

    /**
     * A file counts only if it is valid, has an ID in the virtual file system, is not a scratch
     * file and its source location kind is not in the project.
     */
    private fun isNotProjectFile(project: Project, file: VirtualFile) =
            file.isValid && file is VirtualFileWithId && !ScratchUtil.isScratch(file) &&
                    !OCFileScopeProvider.getProjectSourceLocationKindFast(project, file).isInProject

    override fun actionPerformed(e: AnActionEvent) {
        val coroutineScope = e.getCoroutineScope()
        coroutineScope.launch(Dispatchers.Default) {
            val project = e.project ?: return@launch
            // The list is rebuilt under a read action rather than reused from update; an empty
            // result ends the coroutine without showing a dialog.
            val files = readAction { getFiles(e) }
            if (files.isEmpty()) return@launch
            // the dialog and the write command need the EDT
            withContext(Dispatchers.EDT) { perform(project, files) }
        }
    }

    fun perform(project: Project, files: List<VirtualFile>) {
        // Callers must pass a non-empty list, because first() throws on an empty one; the first
        // file's path seeds the dialog.
        val currentPath = files.first()!!.path
        val dialog = getDialog(project, files, currentPath)
        // Cancelling the dialog adds nothing.
        if (dialog.showAndGet()) addFilesToTargets(project, files, dialog.handler)
    }

    private fun getDialog(project: Project, files: List<VirtualFile>, currentPath: String): CMakeAddFileToProjectDialog {
        val title = if (files.size == 1) {
            CMakeBundle.message("cmake.addFileToProject.single.dialog.title",
                    StringUtil.shortenPathWithEllipsis(files.first()!!.name, 30), flavor.projectType)
        } else {
            CMakeBundle.message("cmake.addFileToProject.dialog.title", flavor.projectType)
        }
        return CMakeAddFileToProjectDialog(project, title, currentPath)
    }

    @RequiresEdt
    private fun addFilesToTargets(project: Project, files: List<VirtualFile>, handler: CMakeAddToTargetComponentHandler) {
        LOG.debug("Adding files $files, to targets ${handler.componentManager.targets}")
        // The full formatting model is requested for the whole write command and released in
        // finally, even if the command throws.
        CidrFormattingModelBuilder.requestAlwaysCreateFullModel()
        try {
            WriteCommandAction.writeCommandAction(project)
                    .withName(CMakeBundle.message("cmake.addFileToProject.command.name", flavor.projectType))
                    .withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION)
                    .run<Throwable> {
                        // Exceptions from the handler are logged rather than rethrown, so the
                        // write command still completes.
                        try {
                            handler.handleNewFiles(files)
                        } catch (ex: Exception) {
                            LOG.error(ex)
                        }
                    }
        } finally {
            CidrFormattingModelBuilder.releaseAlwaysCreateFullModel()
        }
    }

    companion object {
        private val LOG = Logger.getInstance(AbstractAddFileToCMakeProjectAction::class.java)
    }
}
