/*
 * Compiles one C/C++ source or header file as a project task. expandTask splits multi-file build
 * tasks into one task per file. executeTask creates a promise and passes it to compile. compile
 * checks the file type, resolves a build configuration and build file under a read action, and
 * hands everything to the subclass's doBuild. The promise is completed here only with ABORTED on
 * the failure paths; otherwise it goes to doBuild along with a task name and a pre-build message.
 */
package com.jetbrains.cidr.cpp.execution.build.runners

import com.intellij.execution.ExecutionException
import com.intellij.execution.impl.ExecutionManagerImpl
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.task.ModuleFilesBuildTask
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.TaskRunnerResults
import com.intellij.task.impl.ModuleFilesBuildTaskImpl
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil
import com.jetbrains.cidr.execution.CidrResolveConfigurationProvider
import com.jetbrains.cidr.execution.build.runners.CidrTaskRunner
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

abstract class CLionCompileTaskRunner<BUILD_CONFIGURATION> : CidrTaskRunner {
  companion object {
    /**
     * Key read by addSyntaxOnlyFlag from the task context.
     */
    val COMPILER_FLAGS_SYNTAX_ONLY: Key<Boolean> = Key.create("clion.compileTaskRunner.syntaxOnly")

    /**
     * Paths are made relative to the project base dir, falling back to the absolute path when a
     * file lies outside it. When the current file differs from the build file, a second message
     * naming both files is used.
     */
    private fun preBuildMessage(project: Project, currentFile: VirtualFile, buildFile: VirtualFile): String {
      val relativeBuildPath = VfsUtil.getRelativePath(buildFile, project.baseDir) ?: buildFile.path
      return if (currentFile != buildFile) {
        val relativeCurrentPath = VfsUtil.getRelativePath(currentFile, project.baseDir) ?: currentFile.path
        CLionExecutionBundle.message("cpp.compileCurrentFile.preHeaderBuild.message", relativeBuildPath, relativeCurrentPath)
      }
      else {
        CLionExecutionBundle.message("cpp.compileCurrentFile.preBuild.message", relativeBuildPath)
      }
    }

    @NlsActions.ActionText
    private fun taskName(project: Project, currentFile: VirtualFile): String {
      val relativePath = VfsUtil.getRelativePath(currentFile, project.baseDir) ?: currentFile.path
      return CLionExecutionBundle.message("cpp.compileCurrentFile.task.name", relativePath)
    }

    fun allBuildConfigurationsOfTargetsOfFile(rootFile: VirtualFile, project: Project): Collection<OCResolveConfiguration> {
      return OCResolveConfigurations.getAllBuildConfigurationsOfTargetsOfFile(rootFile, project)
    }

    /**
     * An absent key yields true, so syntax-only is the default unless the context explicitly
     * stores false.
     */
    fun addSyntaxOnlyFlag(context: ProjectTaskContext): Boolean {
      return context.getUserData(COMPILER_FLAGS_SYNTAX_ONLY) ?: true
    }
  }

  /**
   * Returns the configuration and the file to build, which may differ from the file passed in;
   * either may be null. getConfiguration calls this inside a read action.
   */
  abstract fun doGetConfiguration(project: Project, file: VirtualFile, context: ProjectTaskContext): Pair<BUILD_CONFIGURATION?, VirtualFile?>
  protected abstract fun acceptConfiguration(file: VirtualFile?, configuration: BUILD_CONFIGURATION?): Boolean
  protected abstract suspend fun doBuild(
    project: Project,
    currentFile: VirtualFile,
    buildFile: VirtualFile,
    configuration: BUILD_CONFIGURATION,
    context: ProjectTaskContext,
    promise: AsyncPromise<ProjectTaskRunner.Result>,
    @NlsActions.ActionText taskName: String,
    preBuildMessage: String
  )

  protected abstract fun showBuildNotification(project: Project, messageType: MessageType, message: String)
  abstract fun getFileDescriptorForConfiguration(
    project: Project,
    buildFile: VirtualFile,
    configuration: BUILD_CONFIGURATION,
    context: ProjectTaskContext
  ): CLionCompileFileUtil.FileDescriptor?

  fun getFileDescriptor(project: Project, file: VirtualFile, context: ProjectTaskContext): CLionCompileFileUtil.FileDescriptor? {
    val (configuration, buildFile) = doGetConfiguration(project, file, context)
    // Yields null when either value is missing or the subclass rejects the pair.
    return if (buildFile != null && configuration != null && acceptConfiguration(buildFile, configuration)) {
      getFileDescriptorForConfiguration(project, buildFile, configuration, context)
    }
    else null
  }

  override fun expandTask(task: ProjectTask): List<ProjectTask> {
    return if (task is ModuleFilesBuildTask) {
      // A single-file task is kept as is; otherwise each file gets its own task with the same
      // module and incremental flag, so three files give three tasks.
      if (task.files.size == 1) {
        listOf(task)
      }
      else {
        task.files.map { ModuleFilesBuildTaskImpl(task.module, task.isIncrementalBuild, it) }
      }
    }
    else {
      // Any other task type is logged as an error and expands to nothing.
      CPPLog.LOG.error("Unexpected task type: " + task.presentableName)
      emptyList()
    }
  }

  @Throws(ExecutionException::class)
  override suspend fun executeTask(project: Project,
                                   task: ProjectTask,
                                   sessionId: Any,
                                   context: ProjectTaskContext): Promise<ProjectTaskRunner.Result> {
    // The cast below depends on expandTask producing only ModuleFilesBuildTask instances.
    CPPLog.LOG.assertTrue(task is ModuleFilesBuildTask)
    val promise = AsyncPromise<ProjectTaskRunner.Result>()
    compile(project, task as ModuleFilesBuildTask, promise, sessionId, context)
    return promise
  }

  @Throws(ExecutionException::class)
  suspend fun compile(
    project: Project,
    task: ModuleFilesBuildTask,
    promise: AsyncPromise<ProjectTaskRunner.Result>,
    sessionId: Any,
    context: ProjectTaskContext
  ) {
    // Only the first file is compiled, which matches the one-file tasks produced by expandTask.
    val file = task.files.firstOrNull()
    CPPLog.LOG.assertTrue(file != null)
    // Directories and files that are neither sources nor headers get an error notification on the
    // EDT and an ABORTED result.
    if (file!!.isDirectory || !(OCFileTypeHelpers.isSourceFile(file.name) || OCFileTypeHelpers.isHeaderFile(file.name))) {
      withContext(Dispatchers.EDT) {
        showBuildNotification(project, MessageType.ERROR, CLionExecutionBundle.message(
          "cpp.compileCurrentFile.error.message", file.name))
      }
      promise.setResult(TaskRunnerResults.ABORTED)
      return
    }

    var ex: ExecutionException? = null
    try {
      val (configuration, buildFile) = getConfiguration(project, file, context)
      // Both values can be null here, for example the (null, null) pair returned when the resolve
      // progress is cancelled. The !! operators below depend on acceptConfiguration rejecting such
      // pairs.
      if (!acceptConfiguration(buildFile, configuration)) {
        withContext(Dispatchers.EDT) {
          showBuildNotification(project, MessageType.ERROR, CLionExecutionBundle.message(
            "cpp.compileCurrentFile.noRulesError.message", buildFile?.name ?: file.name))
        }
        promise.setResult(TaskRunnerResults.ABORTED)
        return
      }

      // Configurations that can hold user data are tagged with the session id under the execution
      // manager's key.
      if (configuration is UserDataHolder) {
        (configuration as UserDataHolder).putUserData(ExecutionManagerImpl.EXECUTION_SESSION_ID_KEY, sessionId)
      }

      // Once doBuild returns, this method leaves the promise alone.
      doBuild(project, file, buildFile!!, configuration!!, context, promise, taskName(project, file), preBuildMessage(project, file, buildFile))
      return
    }
    catch (e: ExecutionException) {
      // Only ExecutionException is caught; other exceptions propagate to the caller without
      // setting the promise.
      ex = e
    }

    // The ABORTED result is set before the notification is shown.
    promise.setResult(TaskRunnerResults.ABORTED)
    // Report the failure on the EDT.
    withContext(Dispatchers.EDT) {
      handleCompileError(project, task, ex)
    }
  }

  /** Tells the user why the file could not be compiled. */
  protected open fun handleCompileError(project: Project, task: ModuleFilesBuildTask, ex: ExecutionException?) {
    // Uses the exception's message when it has one, otherwise a no-rules message naming the task.
    showBuildNotification(project, MessageType.ERROR, ex?.message ?: CLionExecutionBundle.message("cpp.compileCurrentFile.noRulesError.message", task.presentableName))
  }

  protected fun findRoots(project: Project, file: VirtualFile): Collection<VirtualFile> {
    // Concatenates the roots from every registered provider; duplicates are not removed.
    return CidrResolveConfigurationProvider.EP_NAME.extensionList.flatMap { it.findRoots(project, file) }
  }

  private fun getConfiguration(
    project: Project,
    file: VirtualFile,
    context: ProjectTaskContext
  ): Pair<BUILD_CONFIGURATION?, VirtualFile?> {
    var configurationAndFile = Pair<BUILD_CONFIGURATION?, VirtualFile?>(null, null)
    // Off the EDT, the lookup runs directly in a read action. On the EDT, it runs under a
    // cancellable modal progress with the project as parent.
    if (!ApplicationManager.getApplication().isDispatchThread) {
      runReadAction {
        configurationAndFile = doGetConfiguration(project, file, context)
      }
    }
    else {
      val canceled = !ProgressManager.getInstance().runProcessWithProgressSynchronously(
        {
          runReadAction {
            configurationAndFile = doGetConfiguration(project, file, context)
          }
        },
        CLionExecutionBundle.message("cpp.compileCurrentFile.resolveProgress.title"),
        true, project)
      // Cancelling the progress yields (null, null), which acceptConfiguration then sees in
      // compile.
      if (canceled) return Pair(null, null)
    }
    return configurationAndFile
  }
}
