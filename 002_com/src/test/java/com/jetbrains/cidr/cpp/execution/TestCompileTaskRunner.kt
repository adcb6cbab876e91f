package com.jetbrains.cidr.cpp.execution

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.task.ModuleFilesBuildTask
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.TaskRunnerResults
import com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil
import com.jetbrains.cidr.cpp.execution.build.runners.CLionCompileTaskRunner
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.build.CidrBuild
import com.jetbrains.cidr.execution.build.runners.CidrProjectTaskRunner
import com.jetbrains.cidr.execution.build.runners.CidrTaskRunner
import com.jetbrains.cidr.lang.workspace.compiler.GCCCompilerKind
import org.jetbrains.concurrency.AsyncPromise
import java.io.File

/** A build system of the tests: each C source compiles alone with gcc -c in the project's folder, each C++ source with g++. */
class TestCompileTaskRunner : CLionCompileTaskRunner<String>() {
  override fun doGetConfiguration(project: Project, file: VirtualFile, context: ProjectTaskContext): Pair<String?, VirtualFile?> =
    (if (file.name.endsWith(".c")) "gcc" else if (file.name.endsWith(".cpp")) "g++" else null) to file

  override fun acceptConfiguration(file: VirtualFile?, configuration: String?): Boolean = file != null && configuration != null

  override suspend fun doBuild(project: Project, currentFile: VirtualFile, buildFile: VirtualFile, configuration: String,
                               context: ProjectTaskContext, promise: AsyncPromise<ProjectTaskRunner.Result>, taskName: String,
                               preBuildMessage: String) {
    val descriptor = getFileDescriptorForConfiguration(project, buildFile, configuration, context)
    val result = CLionCompileFileUtil.compileFile(project, descriptor, File(project.basePath!!), taskName, preBuildMessage)?.get()
    promise.setResult(if (result?.succeeded == true) TaskRunnerResults.SUCCESS else TaskRunnerResults.FAILURE)
  }

  override fun showBuildNotification(project: Project, messageType: MessageType, message: String) =
    CidrBuild.showBuildNotification(project, "Messages", messageType, message)

  override fun getFileDescriptorForConfiguration(project: Project, buildFile: VirtualFile, configuration: String,
                                                 context: ProjectTaskContext): CLionCompileFileUtil.FileDescriptor {
    val directory = File(project.basePath!!)
    val switches = if (addSyntaxOnlyFlag(context)) listOf("-fsyntax-only", buildFile.path) else listOf("-c", buildFile.path, "-o", buildFile.path + ".o")
    return CLionCompileFileUtil.FileDescriptor(configuration, CPPEnvironment(CPPToolchains.getInstance().defaultToolchain!!, project, directory),
                                               directory, File(buildFile.path), File("/usr/bin/$configuration"), GCCCompilerKind,
                                               listOf("-O1") + switches, null)
  }
}

/** Gives the files of the tests' build system to [TestCompileTaskRunner]. */
class TestProjectTaskRunner : CidrProjectTaskRunner() {
  private val runner = TestCompileTaskRunner()

  override fun runnerForTask(task: ProjectTask, project: Project): CidrTaskRunner? = if (task is ModuleFilesBuildTask) runner else null
}
