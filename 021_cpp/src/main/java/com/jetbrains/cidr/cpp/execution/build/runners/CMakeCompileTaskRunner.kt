/*
 * Compiles a single source file of a CMake project, either by building the CMake object target
 * that owns the file or, when there is no such target, by running the file's compiler directly.
 * The runner first picks a configuration: the selected build-and-run configuration if its sources
 * contain the file, otherwise one found through the file's root files, which may also replace the
 * file to compile with a root. doBuild passes the chosen file and configuration to compileFile.
 * compileFile picks the CMake target path or the direct path built by getFileDescriptor, and its
 * result settles the task promise.
 */
package com.jetbrains.cidr.cpp.execution.build.runners

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.model.CMakeFileSettings
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration.BuildAndRunConfigurations
import com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil
import com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil.FileDescriptor
import com.jetbrains.cidr.cpp.execution.build.CMakeBuild
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.ExecutionResult
import com.jetbrains.cidr.execution.TraceableExecutionResult
import com.jetbrains.cidr.execution.build.CidrBuildResult
import com.jetbrains.cidr.execution.build.CidrBuildUtil
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations
import com.jetbrains.cidr.lang.workspace.OCCompilerSettings
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.UnknownCompilerKind
import org.jetbrains.annotations.Nls
import org.jetbrains.concurrency.AsyncPromise
import java.io.File

class CMakeCompileTaskRunner : CLionCompileTaskRunner<BuildAndRunConfigurations>() {

  override fun showBuildNotification(project: Project, messageType: MessageType, @Nls message: String) {
    CMakeBuild.showBuildNotification(project, MessageType.ERROR, message)
  }

  override fun getFileDescriptorForConfiguration(
    project: Project,
    buildFile: VirtualFile,
    configuration: BuildAndRunConfigurations,
    context: ProjectTaskContext
  ): FileDescriptor? {
    // Delegates to the companion helper so that compileFile, which has no runner instance, can
    // build the same descriptor.
    return getFileDescriptor(project, buildFile, configuration, context)
  }

  override suspend fun doBuild(
    project: Project,
    currentFile: VirtualFile,
    buildFile: VirtualFile,
    configuration: BuildAndRunConfigurations,
    context: ProjectTaskContext,
    promise: AsyncPromise<ProjectTaskRunner.Result>,
    taskName: @NlsActions.ActionText String,
    preBuildMessage: String
  ) {
    // No process listener is passed here, so output is only reported through the returned result.
    val result = compileFile(project, currentFile, buildFile, configuration, taskName, preBuildMessage, null, context)
    promise.setResult(CidrBuildUtil
                        .handleProjectTaskResults(result))
  }

  /**
   * Accepts only when both are present and the file, converted to a java.io.File, is listed among
   * the build configuration's sources; a null configuration therefore always fails this check.
   */
  override fun acceptConfiguration(file: VirtualFile?, configuration: BuildAndRunConfigurations?): Boolean = file != null && configuration != null &&
                                                                                                             configuration.buildConfiguration.sources.contains(
                                                                        VfsUtilCore.virtualToIoFile(file))

  /**
   * Returns the configuration together with the file that will actually be compiled, which may
   * differ from the requested file when a root file is used instead.
   */
  override fun doGetConfiguration(
    project: Project,
    file: VirtualFile,
    context: ProjectTaskContext
  ): Pair<BuildAndRunConfigurations?, VirtualFile?> {
    // The user's currently selected configuration is preferred whenever it already builds the
    // requested file directly.
    val currentConfiguration = CMakeAppRunConfiguration.getSelectedBuildAndRunConfigurations(project)
    if (acceptConfiguration(file, currentConfiguration)) {
      return Pair(currentConfiguration, file)
    }
    return tryResolveConfiguration(project, file, currentConfiguration)
  }

  /**
   * Falls back in two stages: first any root file that the current configuration accepts, then a
   * search over the configurations of each root's targets. Pair(null, null) means no usable
   * configuration was found.
   */
  private fun tryResolveConfiguration(project: Project,
                                      file: VirtualFile,
                                      currentConfiguration: BuildAndRunConfigurations?): Pair<BuildAndRunConfigurations?, VirtualFile?> {
    val rootFiles = super.findRoots(project, file)
    ProgressManager.checkCanceled()
    // check for accepted config for any root file
    val acceptedRootFile = rootFiles.firstOrNull { acceptConfiguration(it, currentConfiguration) }
    if (acceptedRootFile != null) {
      // The non-null assertion holds because acceptConfiguration returned true, which requires a
      // non-null configuration. Only the build configuration is kept, and the other three slots
      // are left null.
      return Pair(BuildAndRunConfigurations(currentConfiguration!!.buildConfiguration, null, null, null), acceptedRootFile)
    }
    ProgressManager.checkCanceled()
    // search for the suitable cmake configuration
    var resolveConfiguration: CMakeConfiguration? = null
    var buildFile: VirtualFile? = null
    val workspace = CMakeWorkspace.getInstance(project)
    for (rootFile in rootFiles) {
      // The filter keeps only resolve configurations that map to a CMake configuration, so both
      // lists describe the same usable set for this root.
      val allResolveConfigurations: List<OCResolveConfiguration> = allBuildConfigurationsOfTargetsOfFile(rootFile, project)
        .filter { workspace.getCMakeConfigurationFor(it) != null }
      val allCmakeConfigurations: List<CMakeConfiguration> = allResolveConfigurations.mapNotNull(workspace::getCMakeConfigurationFor)
      // A root whose targets have no CMake configuration is skipped, and the next root is tried.
      if (allCmakeConfigurations.isEmpty()) {
        continue
      }
      // At this point resolveConfiguration is always null, because any earlier match breaks out of
      // the loop. First choice is a configuration with the same profile as the current one, for
      // example the same Debug profile the user is running.
      if (currentConfiguration != null) {
        val buildConfiguration = currentConfiguration.buildConfiguration
        val profileInfo: CMakeProfileInfo = workspace.getProfileInfoFor(buildConfiguration)
        resolveConfiguration = allCmakeConfigurations.firstOrNull { workspace.getProfileInfoFor(it) == profileInfo }
      }
      if (resolveConfiguration == null) {
        // Second choice is the configuration the resolve layer treats as preselected or suitable
        // for these candidates.
        val selectedConfiguration: OCResolveConfiguration? = OCResolveConfigurations.findPreselectedOrSuitableConfiguration(
          project, allResolveConfigurations).first
        if (selectedConfiguration != null) {
          resolveConfiguration = workspace.getCMakeConfigurationFor(selectedConfiguration)
        }
      }
      if (resolveConfiguration == null) {
        // The last resort is simply the first CMake configuration found for this root.
        resolveConfiguration = allCmakeConfigurations.firstOrNull()
      }
      // The first root that yields a configuration wins, and that root becomes the file to build.
      if (resolveConfiguration != null) {
        buildFile = rootFile
        break
      }
    }
    return if (resolveConfiguration != null && buildFile != null) {
      Pair(BuildAndRunConfigurations(resolveConfiguration, null, null, null), buildFile)
    }
    else {
      Pair(null, null)
    }
  }

  companion object {
    /**
     * Throws when the configuration has no settings for the file, but returns null when settings
     * exist without an object target name; compileFile treats that null as the signal to compile
     * directly.
     */
    private fun targetName(file: VirtualFile, buildConfiguration: CMakeConfiguration): String? {
      val fileSettings: CMakeFileSettings? = buildConfiguration.getFileSettings(VfsUtilCore.virtualToIoFile(file))
      if (fileSettings == null) {
        throw ExecutionException(CLionExecutionBundle.message("cpp.compileCurrentFile.error.message", file.getName()))
      }
      return fileSettings.objectTargetName
    }

    @JvmStatic
    suspend fun compileFile(project: Project,
                            currentFile: VirtualFile,
                            buildFile: VirtualFile,
                            configuration: BuildAndRunConfigurations,
                            @NlsActions.ActionText taskName: String,
                            preBuildMessage: String?,
                            processListener: ProcessListener?,
                            context: ProjectTaskContext): ExecutionResult<CidrBuildResult>? {
      val buildConfiguration = configuration.buildConfiguration
      // Any ExecutionException from targetName propagates to the caller, before any build is
      // started.
      val targetName = targetName(buildFile, buildConfiguration)
      val description = CLionCompileFileUtil.buildDescription(project, preBuildMessage, currentFile, buildConfiguration.profileName)
      if (targetName == null) {
        // no object target for the file: run the compiler on it directly
        val conf = getFileDescriptor(project, buildFile, configuration, context)
        // Without a descriptor (no resolve configuration or no compiler executable), a failed
        // build result carrying the no-compiler message is returned instead of throwing.
        if (conf == null) {
          val failure = TraceableExecutionResult<CidrBuildResult>()
          failure.set(
            CidrBuildResult(false, false, System.currentTimeMillis(), 0,
                            1,
                            0,
                            CMakeBundle.message("no.compiler.error.message")))
          return failure
        }
        val instance: CMakeWorkspace = CMakeWorkspace.getInstanceAsync(project)
        // The project directory becomes the base directory handed to the direct compile.
        val projectDir = instance.projectPath.toFile()
        return com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil.compileFile(project, conf, projectDir, taskName, description,
                                                                                       processListener)
      }
      // With an object target known, compilation goes through the CMake build of that target.
      return CMakeBuild.compileFile(project, configuration, targetName, taskName, description, processListener)
    }

    /**
     * Assembles everything needed to invoke the compiler on one file, or returns null when the
     * workspace has no resolve configuration or the compiler settings have no executable.
     */
    private fun getFileDescriptor(
      project: Project,
      buildFile: VirtualFile,
      configuration: BuildAndRunConfigurations,
      context: ProjectTaskContext
    ): FileDescriptor? {
      val buildConfiguration = configuration.buildConfiguration
      val workspace = CMakeWorkspace.getInstance(project)
      val projectDir = workspace.projectPath.toFile()
      val profileInfo = workspace.getProfileInfoFor(buildConfiguration)
      val environment: CPPEnvironment = profileInfo.getEnvironmentSafe(true)
      val resolveConfiguration: OCResolveConfiguration =
        workspace.getResolveConfigurationFor(buildConfiguration) ?: return null
      // Files with no declared language are compiled as C++.
      val languageKind: OCLanguageKind = resolveConfiguration.getDeclaredLanguageKind(buildFile) ?: CLanguageKind.CPP
      val compilerSettings: OCCompilerSettings = resolveConfiguration.getCompilerSettings(languageKind, buildFile)
      // Compiler working directory and kind fall back to the project directory and
      // UnknownCompilerKind.
      val workingDir: File = compilerSettings.compilerWorkingDir ?: projectDir
      val compilerKind: OCCompilerKind = compilerSettings.compilerKind ?: UnknownCompilerKind
      val compilerExecutable: File = compilerSettings.compilerExecutable ?: return null
      val compilerSwitches: CidrCompilerSwitches? = compilerSettings.compilerSwitches
      // Raw switches are copied into a fresh mutable list, so the additions below only affect this
      // descriptor; absent switches start an empty list.
      val switches: MutableList<String> = compilerSwitches?.getList(CidrCompilerSwitches.Format.RAW)?.toMutableList() ?: mutableListOf()
      // Syntax-only switches are added only when the task context requests them and the settings
      // report a compiler kind, since the builder needs the real kind, not the fallback.
      if (CLionCompileTaskRunner.addSyntaxOnlyFlag(context)) {
        compilerSettings.compilerKind?.let { cidrCompilerKind ->
          val hostCompilerKind = compilerSettings.compilerFeatures.get(OCCompilerFeatures.HostCompilerKind.HOST_COMPILER_KIND) as? OCCompilerKind
          val builder = CompilerSpecificSwitchBuilder.getBuilder(cidrCompilerKind, hostCompilerKind = hostCompilerKind)
          switches.addAll(builder.withSyntaxOnly().buildRaw())
        }
      }
      // The file's path, converted by the environment for the toolchain, is appended after all
      // other switches; a null conversion adds nothing.
      environment.toEnvPath(buildFile.path)?.let {
        switches.add(it)
      }
      val uniqueId = resolveConfiguration.uniqueId
      val file = VfsUtil.virtualToIoFile(buildFile)
      val conf = FileDescriptor(uniqueId, environment, workingDir, file, compilerExecutable, compilerKind, switches,
                                buildConfiguration.externalSource)
      // User data and copyable data of the configuration are transferred to the descriptor, so
      // data attached to the run configuration travels with it.
      configuration.copyUserDataTo(conf)
      configuration.copyCopyableDataTo(conf)
      return conf
    }
  }
}
