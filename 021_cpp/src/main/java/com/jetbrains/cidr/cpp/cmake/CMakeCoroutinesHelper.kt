/*
 * Creates missing CMake query files and deletes files on local or remote hosts, with both blocking
 * and suspending entry points. The blocking methods wrap their work in runBlockingCancellable so
 * Java callers can use them. Query files are checked in parallel on the IO dispatcher, while
 * removal runs one file after another on IO. A remote path is deleted with `rm` through its host
 * machine, and local recursive deletion is the fallback. For a MappedHost whose mapper can convert
 * the path, the local counterpart is deleted as well.
 */
package com.jetbrains.cidr.cpp.cmake

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.rethrowControlFlowException
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.io.NioFiles
import com.intellij.openapi.util.io.toNioPathOrNull
import com.intellij.ssh.nio.UnixSshFileSysProvider
import com.intellij.util.ThrowableConsumer
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiException
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.system.MappedHost
import java.io.IOException
import java.nio.file.Path
import kotlin.io.path.createFile
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

/**
 * Contains coroutine-based methods to deal with CMake projects.
 */
@ApiStatus.Internal
object CMakeCoroutinesHelper {
  private val LOG = Logger.getInstance(
    CMakeCoroutinesHelper::class.java)

  /**
   * Ensures that CMake replies exist for indicated files.
   *
   * The files indicated in [fileNames] are checked in parallel on the IO dispatcher.
   */
  @JvmStatic
  @Throws(CMakeApiException::class)
  fun ensurePathExists(queryDir: Path, fileNames: List<String>, onFailure: ThrowableConsumer<String, CMakeApiException>) {
    // runBlockingCancellable returns only after every launched child finishes; an exception thrown
    // by onFailure in one child cancels the others and propagates to the caller.
    runBlockingCancellable {
      fileNames.forEach {
        launch(Dispatchers.IO) {
          ensurePathExistsFile(queryDir, it, onFailure)
        }
      }
    }
  }

  /** Creates the empty query file of that name when it is missing; a failure goes to onFailure. */
  private fun ensurePathExistsFile(queryDir: Path, fileName: String, onFailure: ThrowableConsumer<String, CMakeApiException>) {
    val file = queryDir.resolve(fileName)
    // An existing file needs no work, so it is never recreated or truncated.
    if (file.exists()) return
    try {
      file.createFile()
    }
    catch (e: IOException) {
      // Existence is checked again because another coroutine may have created the same file
      // meanwhile, for example when fileNames holds a duplicate; a failure is reported only if the
      // file is still absent.
      if (!file.exists()) onFailure.consume("Cannot create $file: ${e.message}")
    }
  }

  @JvmStatic
  @Throws(IOException::class)
  fun removeFile(vararg files: MachinePath) {
    runBlockingCancellable {
      removeFilesSuspend(files.asList())
    }
  }

  suspend fun removeFilesSuspend(files: List<MachinePath>) {
    return withContext(Dispatchers.IO) { files.forEach { removeFile(it.path, it.hostMachine) } }
  }

  private fun removeFile(file: Path, hostMachine: HostMachine) {
    if (!UnixSshFileSysProvider.isRemotePath(file)) {
      NioFiles.deleteRecursively(file)
      return
    }

    // Remote paths are removed with `rm` on the host; local deletion is the fallback
    val absolutePathString = file.toAbsolutePath().toString()
    // Directories need `-r`, and plain files are passed alone.
    val parameters = if (file.isDirectory()) listOf("-r", absolutePathString) else listOf(absolutePathString)
    val success = try {
      val commandLine = GeneralCommandLine().withExePath("rm").withParameters(parameters)
      LOG.info("Executing command: ${commandLine.commandLineString}")
      // The timeout is 5 minutes, which is 300000 ms.
      val output = hostMachine.runProcess(commandLine, 5.toDuration(DurationUnit.MINUTES).inWholeMilliseconds.toInt())
      output.checkSuccess(LOG)
    } catch (e: Exception) {
      // Cancellation and other control-flow exceptions propagate; any other exception becomes a
      // failed deletion.
      rethrowControlFlowException(e)
      LOG.warn("Can't delete file: $absolutePathString", e)
      false
    }
    // A failed or throwing `rm` falls back to recursive deletion through the path's own file
    // system.
    if (!success) {
      NioFiles.deleteRecursively(file)
    }
    // Only a MappedHost has a local mirror to clean, so any other host stops here.
    val info = hostMachine as? MappedHost ?: return
    if (info.pathMapper.canReplaceRemote(file.toString())) {
      info.pathMapper.convertToLocal(file.toString())
        .toNioPathOrNull()?.let {
          NioFiles.deleteRecursively(it)
        }
    }
  }
}
