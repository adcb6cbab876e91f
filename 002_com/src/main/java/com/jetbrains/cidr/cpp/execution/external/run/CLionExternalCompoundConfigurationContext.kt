package com.jetbrains.cidr.cpp.execution.external.run

import com.intellij.execution.ExecutionException
import com.intellij.execution.util.ProgramParametersUtil
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundConfigurationContext
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildConfigurationHelper
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildTarget
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfiguration
import java.io.File

/**
 * The custom build targets as targets of compound run configurations: the program is the file the configuration names
 * (relative to the project's folder), run with the toolchain of the target's build configuration.
 */
class CLionExternalCompoundConfigurationContext : CidrCompoundConfigurationContext {
  override val id: String = "CLion.ExternalBuild"

  override fun getHelper(project: Project): CidrBuildConfigurationHelper<*, *> = CLionExternalBuildConfigurationHelper(project)

  override fun isCompatible(target: CidrBuildTarget<*>?): Boolean = target is CLionExternalBuildTarget

  override fun getRunFileAndEnvironment(launcher: CLionLauncher): Pair<File?, CPPEnvironment?> {
    val configuration = launcher.configuration as? CidrRunConfiguration<*, *> ?: return null to null
    val project = launcher.project
    val path = configuration.executableData?.path
               ?: throw ExecutionException(CLionExecutionBundle.message("executable.is.not.specified"))
    var file = File(ProgramParametersUtil.expandPathAndMacros(path, null, project))
    if (!file.isAbsolute) file = File(project.basePath, file.path)
    val target = CLionExternalBuildConfigurationHelper(project).findTarget(configuration.targetAndConfigurationData?.target)
    val toolchainName = target?.let { CLionExternalBuildConfigurationHelper(project).findConfiguration(it, configuration.targetAndConfigurationData?.configurationName) }?.toolchainName
    val toolchain = CPPToolchains.getInstance().getToolchainByNameOrDefault(toolchainName)
                    ?: throw ExecutionException(CLionExecutionBundle.message("toolchain.is.not.found", toolchainName ?: ""))
    return file to CPPEnvironment(toolchain, project, launcher.projectBaseDir)
  }
}
