/*
 * Decides which files take part in project status and turns widget status into notification data.
 * isProjectAwareFile must run under a read lock because it queries the file index and PSI.
 */
package com.intellij.clion.projectStatus

import com.intellij.clion.projectStatus.notifications.NotificationType
import com.intellij.clion.projectStatus.notifications.ProjectNotification
import com.intellij.clion.projectStatus.widget.Status
import com.intellij.clion.projectStatus.widget.WidgetStatus
import com.intellij.ide.scratch.ScratchUtil
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.cidr.lang.LanguageUtils

@RequiresReadLock
fun isProjectAwareFile(file: VirtualFile, project: Project): Boolean {
  // The && chain short-circuits, so the PSI lookup in isCodeFragment runs only for files that are
  // supported, not excluded and not scratch.
  return LanguageUtils.getInstanceOrNull()?.isSupportedFile(file) == true &&
         !ProjectFileIndex.getInstance(project).isExcluded(file) &&
         !ScratchUtil.isScratch(file) &&
         !file.isCodeFragment(project)
}
private fun VirtualFile.isCodeFragment(project: Project): Boolean {
  // A file without PSI cannot have an injection host, so it is not treated as a fragment.
  val psi = PsiManager.getInstance(project).findFile(this) ?: return false
  return InjectedLanguageManager.getInstance(project).getInjectionHost(psi) != null
}

fun isWidgetEnabled(): Boolean {
  return Registry.`is`("ide.widget.project.status")
}
fun isExternalFileOrSingleFile(project: Project, file: VirtualFile): Boolean {
  val rootManager = ProjectRootManager.getInstance(project)
  val contentRoot = rootManager.fileIndex.getContentRootForFile(file)
  // && binds tighter than ||, so this is true when no content root holds the file, or when the
  // file is itself the project's only content root.
  return contentRoot == null || contentRoot == file && rootManager.contentRoots.size == 1
}

/**
 * Converts widget status to notification data
 */
fun convertStatus(status: WidgetStatus?): ProjectNotification? = status?.let {
  // Because let is inline, this return leaves convertStatus itself with null for any status other
  // than Warning or Info; a null status also yields null.
  val type = when (it.status) {
    Status.Warning -> NotificationType.Warning
    Status.Info -> NotificationType.Info
    else -> return null
  }

  ProjectNotification(type, it.description, it.kind)
}
