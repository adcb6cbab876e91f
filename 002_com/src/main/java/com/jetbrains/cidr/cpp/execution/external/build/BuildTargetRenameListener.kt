/*
 * Retargets run configurations when external build targets are renamed, using the change events
 * that the external build manager publishes. externalTargetsChanged keeps only the TargetRenamed
 * events and wraps all edits in one begin/end update pair on the run manager.
 * updateRunConfigurations gathers the saved settings plus each factory's template.
 * renameRunConfiguration then rewrites the target data and the executable data that still point at
 * the old name, firing a change notification for each setting it edits.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.external.run.CLionExternalRunConfiguration
import com.jetbrains.cidr.execution.BuildTargetAndConfigurationData
import com.jetbrains.cidr.execution.BuildTargetData
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.ExecutableData

internal class BuildTargetRenameListener(val project: Project) : CLionExternalBuildManagerListener {
    override fun externalTargetsChanged(events: List<CLionExternalBuildManagerEvent>) {
        val renames = events.filterIsInstance<TargetRenamed>().toList()
        // Returning here means no begin/end update pair is fired when the batch holds no renames.
        if (renames.isEmpty()) return

        val runManager = RunManagerImpl.getInstanceImpl(project)
        runManager.fireBeginUpdate()
        try {
            updateRunConfigurations(renames, runManager)
        } finally {
            // Because this sits in finally, the end notification still fires if an update throws,
            // so begin and end stay paired.
            runManager.fireEndUpdate()
        }
    }

    private fun updateRunConfigurations(renames: List<TargetRenamed>, runManager: RunManagerImpl) {
        val allFactories = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.flatMap { it.configurationFactories.toList() }
        // Templates are added to the saved settings so that template configurations pointing at
        // the old name are rewritten as well.
        val allSettings = runManager.allSettings + allFactories.map { runManager.getConfigurationTemplate(it) }
        val settingsAndConfigurations = allSettings.filter { it.configuration is CLionExternalRunConfiguration }
            .map { it to it.configuration as CLionExternalRunConfiguration }

        // The pairs are collected once and then changed in place, so renames apply in list order.
        // For A→B then B→C, the first pass sets target B and the second pass matches B and sets C.
        renames.forEach { renameRunConfiguration(it, runManager, settingsAndConfigurations) }
    }

    private fun renameRunConfiguration(
        rename: TargetRenamed,
        runManager: RunManagerImpl,
        settings: List<Pair<RunnerAndConfigurationSettings, CLionExternalRunConfiguration>>
    ) {
        val helper = CLionExternalBuildConfigurationHelper(project)

        // Configurations with null target data never match. Only those whose stored target equals
        // one built from the old name are changed.
        settings.filter { it.second.targetAndConfigurationData?.target == BuildTargetData(rename.from) }.forEach {
            // The configuration name becomes the helper's default configuration for the new
            // target, or null if it finds none. The configuration chosen before the rename is not
            // kept.
            val newConf = helper.getDefaultConfiguration(rename.to)
            it.second.targetAndConfigurationData = BuildTargetAndConfigurationData(
                BuildTargetData(rename.to),
                newConf?.name
            )

            runManager.fireRunConfigurationChanged(it.first)
        }

        // Executable data is checked on its own. A setting that matches both filters is rewritten
        // twice and gets two change notifications.
        settings.filter { it.second.executableData?.target == BuildTargetData(rename.from) }.forEach {
            it.second.executableData = ExecutableData(BuildTargetData(rename.to))
            runManager.fireRunConfigurationChanged(it.first)
        }
    }
}
