/*
 * Registers the core dump run configuration type under the ID "CLion_CoreDump". DumbAware and
 * isEditableInDumbMode let its configurations be edited while indexing runs. A configuration made
 * from a template copies the template's settings by writing them to an XML element and reading
 * that element back.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationSingletonPolicy
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.jetbrains.cidr.cpp.CLionExecutionBundle.message

import icons.ClionExecutionIcons

import org.jdom.Element

class CidrCoreDumpRunConfigurationType : SimpleConfigurationType(
    ID,
    message("coredump.title"),
    null,
    NotNullLazyValue.createValue { ClionExecutionIcons.CoreDumpDebug }
), DumbAware {
    companion object {
        const val ID = "CLion_CoreDump"
    }

    override fun isEditableInDumbMode(): Boolean = true

    override fun createTemplateConfiguration(project: Project): RunConfiguration {
        return CidrCoreDumpRunConfiguration(project, name, this)
    }

    override fun createConfiguration(name: String?, template: RunConfiguration): RunConfiguration {
        // The name may be null here; it is passed through unchanged.
        val result = CidrCoreDumpRunConfiguration(template.project, name, this)

        // copy the template's settings through serialization
        if (template is CidrCoreDumpRunConfiguration) {
            // Only a template of this same class has its settings copied; any other template
            // leaves the result with default settings.
            result.readExternal(Element("copy").also { template.writeExternal(it) })
        }

        return result
    }

    override fun getTag(): String = "clionCoreDump"
    override fun getHelpTopic(): String = "reference.dialogs.rundebug.CLion_CoreDumpDebug"
    // SINGLE_INSTANCE_ONLY stops a given configuration from running twice at the same time.
    override fun getSingletonPolicy(): RunConfigurationSingletonPolicy = RunConfigurationSingletonPolicy.SINGLE_INSTANCE_ONLY
}
