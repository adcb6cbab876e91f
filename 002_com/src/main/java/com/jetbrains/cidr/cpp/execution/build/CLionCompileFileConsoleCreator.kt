/*
 * Supplies, as a suspend function of a coroutine scope, the build console for one single-file
 * compilation. It forwards its stored settings to createBuildConsole, together with the session id
 * read from the file descriptor.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.build.CidrBuild
import kotlinx.coroutines.CoroutineScope
import java.io.File

// Creates the console for a single file compilation
internal class CLionCompileFileConsoleCreator(
  private val project: Project,
  private val environment: CPPEnvironment,
  private val projectDir: File,
  @NlsActions.ActionText private val taskName: String,
  private val preCompileMessage: String?,
  private val fileDescriptor: CLionCompileFileUtil.FileDescriptor,
  private val context: CidrBuild.BuildContext
) : suspend (CoroutineScope) -> ConsoleView {
  /**
   * The scope argument plays no part in building the console; every other input comes from the
   * constructor.
   */
  override suspend fun invoke(scope: CoroutineScope): ConsoleView {
    // The session id is looked up on the descriptor's user data and is null when none was stored
    // there.
    return createBuildConsole(
      project,
      environment,
      projectDir,
      taskName,
      preCompileMessage,
      CLionCompileFileUtil.getBuildSessionId(fileDescriptor),
      context
    )
  }
}
