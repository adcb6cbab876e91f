/*
 * Compiles a single source file. compileFile wraps the file descriptor in a COMPILE build context
 * and hands a runner to execute on the environment's host machine. createBuildProcess builds the
 * compiler command line and replaces it through the compiler kind's shortener when its argument
 * string reaches 2000 characters. It then starts the process with a listener built from the final
 * command line and the temp file pool. FileDescriptor carries the compiler, switches and file, and
 * also acts as the build configuration and as the user data holder from which the session id is
 * read.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.impl.ExecutionManagerImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectModelExternalSource
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.toolchains.CPPBuildUtil
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.ExecutionResult
import com.jetbrains.cidr.execution.build.CidrBuild
import com.jetbrains.cidr.execution.build.CidrBuildResult
import com.jetbrains.cidr.execution.build.CidrBuildTaskType
import com.jetbrains.cidr.execution.build.execute
import com.jetbrains.cidr.lang.workspace.compiler.BaseTempFilesPool
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.OCResponseFileShortener
import com.jetbrains.cidr.lang.workspace.compiler.TempFilesPool
import java.io.File
import java.util.concurrent.atomic.AtomicReference

object CLionCompileFileUtil {
  suspend fun compileFile(
    project: Project,
    fileDescriptor: FileDescriptor,
    projectDir: File,
    @NlsActions.ActionText taskName: String,
    preCompileMessage: String? = null,
    processListener: ProcessListener? = null
  ): ExecutionResult<CidrBuildResult>? {
    // The descriptor itself serves as the build configuration of the context, and the progress
    // text comes from the message bundle.
    val buildContext = CidrBuild.BuildContext(
      project,
      fileDescriptor,
      CidrBuildTaskType.COMPILE,
      taskName,
      CLionExecutionBundle.message("cpp.compileFile.progress")
    )
    // Returns whatever execute yields, possibly null; the runner receives the same context,
    // environment and descriptor.
    return execute(
      project,
      buildContext,
      fileDescriptor.environment.hostMachine,
      CLionCompileFileRunner(
        buildContext,
        TempFilesPool,
        project,
        taskName,
        fileDescriptor.environment,
        fileDescriptor,
        processListener,
        preCompileMessage,
        projectDir
      )
    )
  }

  /**
   * Character length of the joined argument string at or above which shortening happens; for
   * example, 1999 keeps the full line and 2000 shortens it.
   */
  private const val RESPONSE_FILE_THRESHOLD = 2000

  internal fun createBuildProcess(
    environment: CPPEnvironment,
    buildDirectory: File,
    executable: File,
    switches: List<String>,
    compilerKind: OCCompilerKind,
    tempFilesPool: BaseTempFilesPool
  ): ProcessHandler {
    // The same pty choice is used both for building the command line and for building the process,
    // so the two agree.
    val usePty: Boolean = CPPBuildUtil.usePty(environment)
    // Held in an AtomicReference so the shortening step can swap in a new line, and the listener
    // below receives this same holder.
    val commandLine = AtomicReference<GeneralCommandLine?>(CPPBuildUtil.buildCommandLine(
      environment,
      executable.path,
      buildDirectory.toPath(),
      switches,
      true,
      emptyMap(),
      usePty
    ))
    // Runs before shortening, so the shortener gets the command line with the additional build
    // environment already set.
    CPPBuildUtil.setAdditionalBuildEnvironment(commandLine.get()!!)
    val commandLineArguments = commandLine.get()!!.parametersList.parametersString
    // Too long command lines are replaced by a shortened form, using the compiler's shortener
    if (commandLineArguments.length >= RESPONSE_FILE_THRESHOLD) {
      val compilerCommandLineShortener = compilerKind.commandLineShortener
      // The log keeps the arguments to about 80 characters, including the last 20.
      CPPLog.LOG.info("Shortening command line (${compilerCommandLineShortener::class.simpleName}) for compiling single file: " +
                      StringUtil.shortenTextWithEllipsis(commandLineArguments, 80, 20))
      // From here on, every read goes through the reference and sees the shortened line.
      commandLine.set(compilerCommandLineShortener.shorten(
        commandLine.get()!!,
        environment,
        tempFilesPool
      ))
    }
    val processHandler = environment.hostMachine.createProcessBuilder()
      .withColoredOutput(true)
      .withPty(usePty)
      .build(commandLine.get()!!)
    // The listener gets the reference and the pool rather than a snapshot of the line.
    processHandler.addProcessListener(CLionCompileFileUtilCreateBuildProcessClosure(commandLine, tempFilesPool))
    // Receives the final command line, which is the shortened one whenever the threshold was
    // reached.
    OCResponseFileShortener.copyResponseFileData(commandLine.get()!!, processHandler)
    return processHandler
  }


  /**
   * Null both when the descriptor is null and when no execution session id was stored on it.
   */
  internal fun getBuildSessionId(fileDescriptor: FileDescriptor?): Any? {
    return fileDescriptor?.getUserData(ExecutionManagerImpl.EXECUTION_SESSION_ID_KEY)
  }

  fun buildDescription(
    project: Project,
    preBuildMessage: String?,
    currentFile: VirtualFile,
    profileName: String?
  ): String {
    val projectPath = project.basePath
    // The file is named by its path relative to the project base with '/' separators, for example
    // base /p and file /p/src/a.cpp give src/a.cpp. It falls back to the presentable name when
    // there is no base path or no relative path.
    return CLionBuildUtil.buildDescription(
      preBuildMessage,
      CLionExecutionBundle.message("cpp.compileFile.name"),
      if (projectPath == null) currentFile.presentableName else (FileUtil.getRelativePath(projectPath, currentFile.path, '/')
                                                                 ?: currentFile.presentableName),
      profileName
    )
  }

  /**
   * Equality and hashing use only the constructor fields, so user data such as the session id
   * takes no part in them; configName stays private and is exposed only through getName.
   */
  data class FileDescriptor(
    private val configName: String,
    val environment: CPPEnvironment,
    val directory: File,
    val file: File,
    val compilerExecutable: File,
    val compilerKind: OCCompilerKind,
    val switches: List<String>,
    val source: ProjectModelExternalSource?
  ) : UserDataHolderBase(), CidrBuildConfiguration {
    override fun getName(): String = configName

    fun getExternalSource(): ProjectModelExternalSource? = source
  }
}
