/*
 * Gives the shared build-configuration helper the current targets from the project's external
 * build manager and reports that build configurations cannot be edited through it.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper

class CLionExternalBuildConfigurationHelper(private val project: Project)
    : CidrBuildConfigurationHelper<CLionExternalBuildConfiguration, CLionExternalBuildTarget>() {
    override fun getTargets(): List<CLionExternalBuildTarget> = CLionExternalBuildManager.getInstance(project).targets

    override fun allowEditBuildConfiguration() = false
}
