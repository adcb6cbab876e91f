/*
 * Queues a scan for unindexed files in a project, except in LightEdit projects, and logs any
 * failure instead of passing it on.
 */
package com.intellij.database.dataSource.srcStorage

import com.intellij.ide.lightEdit.LightEditService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.indexing.UnindexedFilesScanner

class DbSrcChangesServiceImpl : DbSrcChangesService {
  override fun rescanDbSrcIndex(project: Project, reason: String) {
    val app = ApplicationManager.getApplication()
    // With no application, edit is null, so the LightEdit check is skipped and the scan still
    // runs.
    val edit = app?.getService(LightEditService::class.java)
    if (edit != null && edit.isLightEditProject(project)) return
    try {
      // The third argument reads a registry flag, which is true when the key is not set.
      UnindexedFilesScanner(project, reason,
                            Registry.`is`("scanning.hide.progress.in.smart.mode", true)).queue()
    }
    catch (th: Throwable) {
      Logger.getInstance(this.javaClass).info(th)
    }
  }
}
