/*
 * Runs a database auto-detection pass when a project opens, except in headless sessions. It waits
 * until indexing is done, starts loading the driver manager service, and then asks every
 * registered DataSourceDetector to scan the project's modules. If a scan finds a data source the
 * project does not yet store, it shows a notification.
 */
package com.intellij.database.autoconfig

import com.intellij.database.dataSource.DatabaseDriverManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readActionBlocking
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.waitForSmartMode
import com.intellij.openapi.startup.ProjectActivity

internal class DatabaseConfigStartupActivity : ProjectActivity {
  init {
    // Throwing here stops the platform from creating this activity, so headless runs never run the
    // scan.
    if (ApplicationManager.getApplication().isHeadlessEnvironment) {
      throw ExtensionNotApplicableException.create()
    }
  }

  override suspend fun execute(project: Project) {
    waitForSmartMode(project)

    // Load the application-level DatabaseDriverManager service asynchronously before scanning for data sources.
    (ApplicationManager.getApplication() as ComponentManagerEx).getServiceAsync(DatabaseDriverManager::class.java)

    val detectors = DataSourceDetector.EP_NAME.extensionList

    // The scan runs in a read action that waits for smart mode, because detectors read the project
    // model. The notification is created in a separate read action afterwards.
    val hasNewDataSources = smartReadAction(project) {
      scanForNewConfigurations(project, detectors)
    }
    if (hasNewDataSources) {
      readActionBlocking {
        notifyNewDataSourcesDetected(project)
      }
    }
  }
}
