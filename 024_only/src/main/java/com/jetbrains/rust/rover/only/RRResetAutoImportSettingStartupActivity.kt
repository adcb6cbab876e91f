/*
 * Runs a one-time migration per project that empties the Cargo balloon property, choosing by
 * whether the project was just created and by its auto-reload type. RunOnceUtil records the key on
 * the first run, so an early return inside the block still counts as done and the check is never
 * repeated on later openings.
 */
package com.jetbrains.rust.rover.only

import com.intellij.ide.util.PropertiesComponent
import com.intellij.ide.util.RunOnceUtil
import com.intellij.openapi.externalSystem.autoimport.AutoImportProjectTrackerSettings
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectTrackerSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.platform.PlatformProjectOpenProcessor

/**
 * Once per project, clears the Cargo "subscribe first balloon" property for existing projects
 * whose auto-reload type is "All", and for new projects whose auto-reload type is not "All".
 */
class RRResetAutoImportSettingStartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        RunOnceUtil.runOnceForProject(project, "rust.reset.selective.auto.import") {
            val projectTrackerSettings = AutoImportProjectTrackerSettings.getInstance(project)
            // Existing projects are changed only when their type is ALL, and new projects only
            // when it is anything else, so the two branches are exact opposites.
            if (!PlatformProjectOpenProcessor.isNewProject(project)) {
                if (projectTrackerSettings.autoReloadType != ExternalSystemProjectTrackerSettings.AutoReloadType.ALL) return@runOnceForProject
                PropertiesComponent.getInstance(project).setValue(SUBSCRIBE_FIRST_BALLOON_KEY, "" )
            } else {
                if(projectTrackerSettings.autoReloadType == ExternalSystemProjectTrackerSettings.AutoReloadType.ALL) return@runOnceForProject
                PropertiesComponent.getInstance(project).setValue(SUBSCRIBE_FIRST_BALLOON_KEY, "" )
            }
        }
    }

    companion object {
        private const val SUBSCRIBE_FIRST_BALLOON_KEY =
            "org.ixbetec.cargo.project.model.impl.CargoExternalSystemProjectAware.subscribe.first.balloon"
    }
}
