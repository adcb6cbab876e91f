package com.jetbrains.cidr.system

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PathMapper
import com.jetbrains.cidr.toolchains.CidrToolsUtil
import java.io.File
import java.nio.file.Path

/**
 * Copies of a remote machine's (or container's) files kept here, under [cacheDirectory] at their remote paths: paths the
 * mapper does not reach are fetched by the downloader on first use and read locally after that.
 */
class RemoteFSCache(val cacheDirectory: File, private val mapper: PathMapper, private val downloader: Downloader, private val host: HostMachine) {
  /** Fetches remote files (or folders) into a local folder, each at its remote path below it. */
  fun interface Downloader {
    fun download(remotePaths: List<String>, localRoot: Path)
  }

  @Volatile
  private var invalidated = false

  /** The local paths of remote ones: mapped ones as the mapper says, others as their cached copies, fetched when missing. */
  fun resolveAndCache(paths: List<String>): List<String> {
    if (invalidated) invalidateCache()
    val missing = paths.filter { !mapper.canReplaceRemote(it) && !cached(it).exists() }
    if (missing.isNotEmpty()) downloader.download(missing, cacheDirectory.toPath())
    return paths.map { if (mapper.canReplaceRemote(it)) mapper.convertToLocal(it) else cached(it).path }
  }

  /** The remote paths made canonical there, symbolic links resolved (`readlink -f`); a path it can't resolve stays. */
  fun toCanonicalPathAndResolveSymlink(paths: List<String>): Array<String> {
    if (paths.isEmpty()) return emptyArray()
    val output = host.runProcess(GeneralCommandLine(listOf("readlink", "-f") + paths), null, CidrToolsUtil.DEFAULT_COMMAND_TIMEOUT)
    val lines = output.stdoutLines
    return Array(paths.size) { i -> if (output.exitCode == 0 && i < lines.size) lines[i] else paths[i] }
  }

  /** Drops the copies. */
  fun invalidateCache() {
    invalidated = false
    FileUtil.delete(cacheDirectory)
  }

  /** The copies are dropped before the next use. */
  fun markInvalidated() {
    invalidated = true
  }

  private fun cached(remotePath: String) = File(cacheDirectory, remotePath.removePrefix("/"))
}
