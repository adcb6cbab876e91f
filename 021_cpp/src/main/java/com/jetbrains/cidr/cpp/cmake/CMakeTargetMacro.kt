/*
 * Expands an IDE macro from the CMake configuration that matches the current CMake target and
 * build profile. expand(DataContext) resolves the project, then getConfiguration looks for a
 * target in the data context's run profile, the execution environment's run profile, the selected
 * CMake application run configuration and finally any selected CLion run configuration, in that
 * order. getTarget supplies the build profile, and the configuration whose profile name matches it
 * is passed to the overridable expand(configuration, project). Any missing piece makes the macro
 * expand to an empty string.
 */
package com.jetbrains.cidr.cpp.cmake

import com.intellij.execution.configurations.RunProfile
import com.intellij.ide.macro.Macro
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ExecutionDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeBuildConfigurationHelper
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget
import com.jetbrains.cidr.execution.CidrRunConfigurationUtil

abstract class CMakeTargetMacro(private val myName: @NlsSafe String?, private val myDescription: @NlsActions.ActionDescription String?) : com.intellij.ide.macro.Macro() {

    /**
     * Never returns null: a missing project or no matching configuration both give an empty
     * string.
     */
    override fun expand(dataContext: DataContext): String {
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return ""
        val configuration = getConfiguration(dataContext, project) ?: return ""
        return expand(configuration, project)
    }

    override fun getName(): String = myName ?: ""
    override fun getDescription(): String = myDescription ?: ""

    /**
     * Subclasses override this to compute the macro value; the base version always returns an
     * empty string.
     */
    protected open fun expand(configuration: CMakeConfiguration, project: Project): String {
        return ""
    }

    private fun getConfiguration(dataContext: DataContext, project: Project): CMakeConfiguration? {
        var conf: RunProfile? = dataContext.getData(LangDataKeys.RUN_PROFILE)
        var target = if (conf is CMakeAppRunConfiguration) conf.getCMakeTarget() else null
        if (target == null) {
            conf = dataContext.getData(ExecutionDataKeys.EXECUTION_ENVIRONMENT)?.runProfile
            target = if (conf is CMakeAppRunConfiguration) conf.cMakeTarget else null
        }
        if (target == null) target = CMakeAppRunConfiguration.getSelectedRunConfiguration(project)?.getCMakeTarget()

        if (target == null) {
            val selected = CidrRunConfigurationUtil.getSelectedRunConfiguration(project, CLionRunConfiguration::class.java)
            target = CidrRunConfigurationUtil.getTarget(selected) as? CMakeTarget
            if (target == null) return null
        }

        // A build profile is required to pick one of the target's configurations, so without it
        // there is nothing to match.
        val profile = getTarget(dataContext, project)
        if (profile == null) return null

        val configurations = CMakeBuildConfigurationHelper(project).getConfigurations(target)
        // The first configuration whose profile name equals the chosen profile's wins; if none
        // matches, the result is null.
        configurations.forEach {
            if (it.profileName == profile.profileName) return it
        }
        return null
    }

    private fun getTarget(dataContext: DataContext, project: Project): CMakeBuildProfileExecutionTarget? {
        val env = dataContext.getData(ExecutionDataKeys.EXECUTION_ENVIRONMENT)
        val target = env?.executionTarget
        // Any other kind of execution target, or no environment, falls back to the build profile
        // selected in the project.
        return if (target is CMakeBuildProfileExecutionTarget) {
            target
        } else {
            CMakeAppRunConfiguration.getSelectedBuildProfile(project)
        }
    }
}
