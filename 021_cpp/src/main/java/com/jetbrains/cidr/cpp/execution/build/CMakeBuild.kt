package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.ExecutionException
import com.intellij.execution.impl.ExecutionManagerImpl
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.wm.ToolWindowId
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorType
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration.BuildAndRunConfigurations
import com.jetbrains.cidr.cpp.toolchains.CPPBuildUtil
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.ExecutionResult
import com.jetbrains.cidr.execution.build.CidrBuild
import com.jetbrains.cidr.execution.build.CidrBuildResult
import com.jetbrains.cidr.execution.build.CidrBuildTaskType
import com.jetbrains.cidr.execution.build.execute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds of a CMake profile's build directory: `cmake --build DIR --target TARGET` with the profile's CMake, its output
 * in the build console and its progress (make's percentages, ninja's counts) on an indicator.
 */
object CMakeBuild {
  /** Tells how a build ended, in a notification of the build tool window's group. */
  @JvmStatic
  fun showBuildNotification(project: Project, messageType: MessageType, message: String) {
    CidrBuild.showBuildNotification(project, ToolWindowId.MESSAGES_WINDOW, messageType, message)
  }

  /**
   * Builds what the configurations name (their explicit target, else their build configuration's target; `clean` for a
   * clean), as one task of the build configuration the task runner got.
   */
  suspend fun build(project: Project,
                    buildConfiguration: CidrBuildConfiguration,
                    configurations: BuildAndRunConfigurations,
                    taskType: CidrBuildTaskType,
                    indicator: ProgressIndicator = EmptyProgressIndicator()): ExecutionResult<CidrBuildResult>? {
    val cmakeConfiguration = configurations.buildConfiguration
    val target = if (taskType == CidrBuildTaskType.CLEAN) "clean"
                 else configurations.explicitBuildTargetName ?: cmakeConfiguration.target.name
    val task = CMakeBundle.message(if (taskType == CidrBuildTaskType.CLEAN) "cmake.build.clean.task" else "cmake.build.task")
    val description = CLionBuildUtil.buildDescription(null, task, target.takeIf { taskType != CidrBuildTaskType.CLEAN }, cmakeConfiguration.profileName)
    return run(project, buildConfiguration, configurations, target, taskType, target, description, null, indicator)
  }

  /** Compiles one source file through the object file target CMake's build files have for it. */
  suspend fun compileFile(project: Project,
                          configurations: BuildAndRunConfigurations,
                          targetName: String,
                          taskName: String,
                          description: String,
                          processListener: ProcessListener?): ExecutionResult<CidrBuildResult> =
    run(project, configurations.buildConfiguration, configurations, targetName, CidrBuildTaskType.COMPILE, taskName, description,
        processListener, EmptyProgressIndicator())
    ?: throw ExecutionException(CMakeBundle.message("cmake.build.not.started", taskName))

  private suspend fun run(project: Project,
                          buildConfiguration: CidrBuildConfiguration,
                          configurations: BuildAndRunConfigurations,
                          target: String,
                          taskType: CidrBuildTaskType,
                          taskName: String,
                          description: String,
                          processListener: ProcessListener?,
                          indicator: ProgressIndicator): ExecutionResult<CidrBuildResult>? {
    val cmakeConfiguration = configurations.buildConfiguration
    val workspace = CMakeWorkspace.getInstance(project)
    val profileInfo = workspace.getCMakeProfileInfoByName(cmakeConfiguration.profileName)
                      ?: throw ExecutionException(CMakeBundle.message("cmake.run.profile.not.loaded", cmakeConfiguration.profileName))
    val environment = profileInfo.getEnvironmentSafe(false)
    val context = CidrBuild.BuildContext(project, buildConfiguration, taskType, taskName, taskName)
    return execute(project, context, environment.hostMachine) {
      try {
        val generator = cmakeConfiguration.generator.generatorSpec.generatorType
        val parameters = buildParameters(cmakeConfiguration, target, generator,
                                         environment.toEnvPath(cmakeConfiguration.configurationGenerationDir.path) ?: cmakeConfiguration.configurationGenerationDir.path)
        val executable = if (cmakeConfiguration.isElevated) "sudo" else environment.cMake.executablePath
        val commandLine = CPPBuildUtil.buildCommandLine(environment, executable, cmakeConfiguration.buildWorkingDir.toPath(),
                                                        if (cmakeConfiguration.isElevated) listOf(environment.cMake.executablePath) + parameters else parameters,
                                                        true, emptyMap(), false)
        CPPBuildUtil.setAdditionalBuildEnvironment(commandLine)
        context.processHandler = environment.hostMachine.createProcessBuilder().withColoredOutput(true).build(commandLine)
        context.processHandler.addProcessListener(CMakeBuildListener(indicator, generator == CMakeGeneratorType.NINJA || generator == CMakeGeneratorType.NINJA_MULTI))
        processListener?.let(context.processHandler::addProcessListener)
        withContext(Dispatchers.EDT) {
          createBuildConsole(project, environment, workspace.projectPath.toFile(), taskName, description,
                             configurations.getUserData(ExecutionManagerImpl.EXECUTION_SESSION_ID_KEY), context)
        }
        withContext(Dispatchers.IO) { CidrBuild.startProcess(project, context, emptyList()) }
      }
      catch (e: ExecutionException) {
        context.error(e)
        ExecutionUtil.handleExecutionError(project, ToolWindowId.MESSAGES_WINDOW, taskName, e)
      }
    }
  }

  /**
   * `--build DIR --target TARGET`, with `--config` for a multi-configuration generator and `-j` for one that does not
   * build in parallel by itself.
   */
  internal fun buildParameters(configuration: CMakeConfiguration, target: String, generator: CMakeGeneratorType, buildDir: String): List<String> {
    val parameters = mutableListOf("--build", buildDir, "--target", target)
    if (!CMakeGeneratorType.isSingleConfigurationGenerator(generator)) parameters += listOf("--config", configuration.buildType)
    if (CMakeGeneratorType.hasParallelBuildSupport(generator) && !CMakeGeneratorType.isParallelBuildByDefault(generator)) {
      parameters += listOf("-j", getDefaultBuildProcesses().toString())
    }
    return parameters
  }
}
