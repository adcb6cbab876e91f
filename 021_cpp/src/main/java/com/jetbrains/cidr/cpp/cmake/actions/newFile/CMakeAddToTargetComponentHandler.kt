/*
 * Fills the add-to-target UI of a new-file action with CMake project data and reloads the CMake
 * workspace after files are added. It looks up the CMake workspace and the OC workspace. From them
 * it collects all targets, the best CMake file and the best targets for the new file. The results
 * are written into the component manager's properties on the EDT.
 */
package com.jetbrains.cidr.cpp.cmake.actions.newFile

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.cidr.cpp.cmake.actions.newFile.base.AddToTargetComponentsHandlerBase
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CMakeAddToTargetComponentHandler(project: Project) :
    AddToTargetComponentsHandlerBase<CMakeAddToTargetComponentsManager>(project) {

    override fun createManager(): CMakeAddToTargetComponentsManager =
        CMakeAddToTargetComponentsManager(this.project)

    /**
     * Only schedules a reload with a fresh reload task so the workspace can pick up the added
     * files.
     */
    override suspend fun filesAddedCallback() {
      val cMakeWorkspace = CMakeWorkspace.getInstanceAsync(project)
      cMakeWorkspace.scheduleReload(CMakeWorkspaceReloadTask())
    }

    // Collects targets off the EDT, then pushes the results into the UI components on the EDT
    @RequiresBackgroundThread
    suspend fun collectTargetsAndUpdateComponents(
      sampleFile: PsiFile?, 
      currentPath: String?,
      addToTargetEnabled: Boolean
    ) {
      val cMakeWorkspace = CMakeWorkspace.getInstanceAsync(project)
      val ocWorkspace = OCWorkspace.getInstance(project)
      val targets = collectTargets(project, cMakeWorkspace)
      val bestCMakeList = collectBestFile(project, cMakeWorkspace)
      // The preselected targets are picked from the full list using the sample file and current
      // path, either of which may be null.
      val bestTargets = collectBestTargets(
        targets,
        sampleFile,
        currentPath,
        ocWorkspace,
        cMakeWorkspace
      )
      
      // ModalityState.any() lets this update run even while a modal dialog is open.
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        // The handler may be disposed while targets were being collected, so its components are
        // updated only if it is still alive.
        if (!this@CMakeAddToTargetComponentHandler.isDisposed) {
          componentManager.targets.let { property ->
            property.set(targets)
          }
          componentManager.selectedTargets.let { property ->
            property.set(bestTargets)
          }
          componentManager.defaultPsiFile.let { property ->
            property.set(bestCMakeList)
          }
          componentManager.apply {
            // With no targets, focusedTarget is left unchanged rather than cleared.
            if (targets.isNotEmpty()) {
              componentManager.focusedTarget.set(targets.first())
            }
            val names = targets.map { it.name }
            // Target names go into a set, so duplicate names collapse into one entry.
            componentManager.existingTargetNames.set(names.toSet())
            componentManager.addToTarget.set(addToTargetEnabled)
          }
        }
      }
    }
  
}
