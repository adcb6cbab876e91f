/*
 * Compiles a single file as a suspend task in three phases that share the build context's process
 * handler. On the default dispatcher it creates the build process, attaches the optional listener
 * and builds the message shown before compiling. It then creates the console on the EDT and
 * finally starts the process on the IO dispatcher, so the handler must exist before either later
 * phase runs. On failure the response file tied to the handler is deleted: cancellation is
 * rethrown, execution errors are reported to the context and shown to the user, and any other
 * throwable is only reported to the context.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.build.CidrBuild
import com.jetbrains.cidr.lang.workspace.compiler.BaseTempFilesPool
import com.jetbrains.cidr.lang.workspace.compiler.OCResponseFileShortener
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CLionCompileFileRunner(
  private val context: CidrBuild.BuildContext,
  private val tempFilesPool: BaseTempFilesPool?,
  private val project: Project,
  private val taskName: String,
  private val environment: CPPEnvironment,
  private val fileDescriptor: CLionCompileFileUtil.FileDescriptor,
  private val processListener: ProcessListener?,
  private val preCompileMessage: String?,
  private val projectDir: File) : suspend () -> Unit {
  override suspend fun invoke() {
    try {
      val responseFilePreCompileMessage = withContext(Dispatchers.Default) {
        // The handler is stored in the shared context because the console creator and process
        // starter read it from there; the temp files pool must be non-null at this point.
        context.processHandler = CLionCompileFileUtil.createBuildProcess(
          environment, fileDescriptor.directory, fileDescriptor.compilerExecutable,
          fileDescriptor.switches, fileDescriptor.compilerKind, tempFilesPool!!
        )
        if (processListener != null) {
          context.processHandler.addProcessListener(processListener)
        }
        val responseFile = OCResponseFileShortener.getResponseFile(context.processHandler)
        // A response file exists only when the command line was shortened, so the message gains a
        // line naming that file and the full switches, e.g. switches "-c" and "a.cpp" are joined
        // as "-c a.cpp".
        if (responseFile != null) {
          val switches = fileDescriptor.switches.joinToString(" ")
          "$preCompileMessage\n${
              CLionExecutionBundle.message("cpp.compileCurrentFile.responseFile.preBuild.message", responseFile.toString(), switches)
            }"
        }
        else {
          preCompileMessage
        }
      }
      withContext(Dispatchers.EDT,
                  CLionCompileFileConsoleCreator(project, environment, projectDir, taskName, responseFilePreCompileMessage,
                                                 fileDescriptor, context))
      withContext(Dispatchers.IO, CLionCompileFileProcessStarter(project, context, fileDescriptor))
    }
    catch (ce: CancellationException) {
      OCResponseFileShortener.deleteResponseFile(context.processHandler, tempFilesPool!!)
      throw ce
    }
    catch (ex: ExecutionException) {
      OCResponseFileShortener.deleteResponseFile(context.processHandler, tempFilesPool!!)
      context.error(ex)
      ExecutionUtil.handleExecutionError(project, "Messages", taskName, ex)
    }
    catch (ex: Throwable) {
      OCResponseFileShortener.deleteResponseFile(context.processHandler, tempFilesPool!!)
      context.error(ex)
    }
  }
}
