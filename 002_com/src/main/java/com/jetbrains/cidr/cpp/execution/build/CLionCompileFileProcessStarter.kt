/*
 * Tells CidrBuild, as a suspend function of a coroutine scope, that a build process has started
 * for one compiled file.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.build.CidrBuild
import kotlinx.coroutines.CoroutineScope

// Reports the start of the build process for the compiled file
internal class CLionCompileFileProcessStarter(
  private val project: Project,
  private val context: CidrBuild.BuildContext,
  private val fileDescriptor: CLionCompileFileUtil.FileDescriptor
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The descriptor's single file is the only entry in the list passed.
    CidrBuild.startProcess(project, context, listOf(fileDescriptor.file))
  }
}
