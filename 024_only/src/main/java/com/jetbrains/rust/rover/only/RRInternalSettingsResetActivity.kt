/*
 * On each project open, when isInternal holds, turns on ML completion ranking and enables it for
 * the "rust" language, overwriting whatever those shared settings held before.
 */
package com.jetbrains.rust.rover.only

import com.intellij.completion.ml.settings.CompletionMLRankingSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import org.ixbetec.openapiext.isInternal

class RRInternalSettingsResetActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        if (!isInternal) return
        resetMLCompletionSettings()
    }

    private fun resetMLCompletionSettings() {
        val mlSettings = CompletionMLRankingSettings.getInstance()
        mlSettings.isRankingEnabled = true
        mlSettings.setLanguageEnabled("rust", true)
    }
}
