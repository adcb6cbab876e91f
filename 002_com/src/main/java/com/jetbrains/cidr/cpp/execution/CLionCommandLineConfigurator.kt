/*
 * Checks and resolves a run command line's executable after the base configurator has filled the
 * command line in. Absolute paths only get an existence check. Paths the environment reports as
 * absolute on a remote host without a remote file system are treated the same way. Relative paths
 * are resolved against the command line's working directory through the host machine, and the
 * result replaces the exe path. A missing file raises ExecutionException. On Windows, a name also
 * counts as found when the same name plus ".exe" exists.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.util.system.OS
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrCommandLineConfigurator
import com.jetbrains.cidr.execution.CidrProgramParameters
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.toolchains.wsl.CidrWSLHost
import java.nio.file.Files
import java.nio.file.Path

class CLionCommandLineConfigurator(
  runPath: Path,
  environment: CPPEnvironment,
  project: Project,
  parameters: CidrProgramParameters
) :
  CidrCommandLineConfigurator(project, parameters) {
  private val myRunPath: Path
  private val myEnvironment: CPPEnvironment

  init {
    myEnvironment = environment
    myRunPath = runPath
  }

  @Throws(ExecutionException::class)
  override fun configureCommandLine(cl: GeneralCommandLine) {
    // This runs first, so the checks below read the working directory and exe path that the base
    // configurator left.
    super.configureCommandLine(cl)

    val host = myEnvironment.getHostMachine()
    if (myRunPath.isAbsolute || host.isRemote && !host.hasRemoteFS() && myEnvironment.isEnvAbsolute(myRunPath.toString())) {
      // Files.exists cannot see WSL or remote-only targets, so on those hosts the file is taken to
      // exist.
      val runFileExists = host is CidrWSLHost || host.isRemote && !host.hasRemoteFS() || exists(host, myRunPath)
      if (!runFileExists) {
        throw ExecutionException(CLionExecutionBundle.message("run.fileNotFound", myRunPath))
      }
    } else {
      val workDirectory = cl.workingDirectory
      val workDir = if (workDirectory == null) null else workDirectory.normalize().toString()
      // A relative executable cannot be resolved without a working directory, so a null or blank
      // one fails at once.
      if (workDir == null || workDir.isBlank()) throw ExecutionException(
        CLionExecutionBundle.message("run.relativeFileNotFound", myRunPath)
      )
      // On the event dispatch thread, resolution runs under a synchronous, non-cancellable
      // progress dialog instead of running directly on that thread.
      val absoluteRunPath =
        if (ApplicationManager.getApplication().isDispatchThread()) ProgressManager.getInstance()
          .runProcessWithProgressSynchronously(
            ThrowableComputable { toAbsolutePath(workDir, cl) },
            CLionExecutionBundle.message("checking.executable.file"),
            false,
            null
          )
        else toAbsolutePath(workDir, cl)
      if (absoluteRunPath.isAbsolute() && exists(host, absoluteRunPath)) {
        cl.withExePath(absoluteRunPath.toString())
      } else {
        throw ExecutionException(CLionExecutionBundle.message("run.fileNotFound.inDirectory", myRunPath, workDir))
      }
    }
  }

  private fun exists(host: HostMachine, path: Path): Boolean {
    // For example, on Windows a missing "build/app" is also tried as "build/app.exe", but a
    // missing "app.EXE" returns false.
    if (Files.exists(path)) return true
    if (host.getOs() == OS.Windows) {
      val fileName = path.fileName ?: return false
      val fileNameStr = fileName.toString()
      if (!fileNameStr.endsWith(".exe", ignoreCase = true)) {
        return Files.exists(path.resolveSibling(fileNameStr + ".exe"))
      }
    }
    return false
  }

  private fun toAbsolutePath(workDirectory: String, commandLine: GeneralCommandLine): Path {
    val hostMachine = myEnvironment.getHostMachine()
    // This resolves the command line's current exe path, not myRunPath.
    return hostMachine.getPath(workDirectory, commandLine.getExePath())
  }
}
