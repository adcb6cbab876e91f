/*
 * Holds the helpers the core dump action calls. One lists the project's core dump run
 * configurations. The other shows a modal dialog built around the configuration's own settings
 * editor and then runs the new configuration. Each validation pass writes the form into the
 * configuration and checks it. Errors block OK, while warnings are shown but leave OK enabled. The
 * configuration is named, registered with a unique name, selected and run only after OK; on cancel
 * it is dropped.
 */
@file:JvmName("CidrDebugCoreDumpActionKt")

package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.execution.Executor
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.cidr.cpp.CLionExecutionBundle.message

import javax.swing.JComponent

internal fun getCoreDumpRunConfigurations(project: Project): List<RunnerAndConfigurationSettings> {
    val instance = RunManagerImpl.getInstanceImpl(project)
    // Yields an empty list when the project has none, which sends the action down the create-new
    // path.
    return instance.allSettings.filter { it.configuration is CidrCoreDumpRunConfiguration }
}

internal fun createAndRunNewCoreDumpConfiguration(project: Project, executor: Executor, context: DataContext) {
    val instance = RunManagerImpl.getInstanceImpl(project)
    // "Core Dump" is only a placeholder; after OK it is replaced by suggestedName().
    val configuration = CidrCoreDumpRunConfiguration(project, "Core Dump")
    val settings = RunnerAndConfigurationSettingsImpl(instance, configuration)

    val configurationEditor = configuration.configurationEditor
    val dialog = object : DialogWrapper(project) {
        init {
            title = message("coredump.open")
            init()
        }

        override fun getHelpId(): String = "clion_coredumpdebug.settings"
        override fun createCenterPanel(): JComponent = configurationEditor.component
        override fun doValidate(): ValidationInfo? {
            // Writes into the unregistered configuration, so nothing persists if the dialog is
            // cancelled.
            configurationEditor.applyTo(configuration)
            try {
                configuration.checkConfiguration()
            } catch (e: RuntimeConfigurationError) {
                // A null message becomes an empty string.
                return ValidationInfo(e.message ?: "")
            } catch (e: RuntimeConfigurationWarning) {
                return ValidationInfo(e.message ?: "").asWarning().withOKEnabled()
            }
            return null
        }
    }

    if (dialog.showAndGet()) {
        configuration.name = configuration.suggestedName()
        // Applies the form again so the configuration holds the final field values, whenever
        // validation last ran.
        configurationEditor.applyTo(configuration)
        // The suggested name can clash with an existing configuration, so uniqueness is settled
        // before the configuration is added.
        instance.setUniqueNameIfNeeded(settings)
        instance.addConfiguration(settings)
        instance.selectedConfiguration = settings
        ExecutionUtil.doRunConfiguration(settings, executor, null, null, context)
    }
}
