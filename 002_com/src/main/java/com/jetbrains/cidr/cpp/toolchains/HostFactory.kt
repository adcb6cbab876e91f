package com.jetbrains.cidr.cpp.toolchains

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.util.PathMapper
import com.intellij.util.PathMappingSettings
import com.intellij.util.system.OS
import com.jetbrains.cidr.system.CidrProcessBuilder
import com.jetbrains.cidr.system.HostData
import com.jetbrains.cidr.system.RemoteHost
import com.jetbrains.cidr.system.RemoteUtil
import java.io.File
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/** Makes the machines toolchains run on: one remote host per remote machine's id, kept until it is removed. */
object HostFactory {
  private val remoteHosts = ConcurrentHashMap<String, RemoteHost>()

  @JvmStatic
  fun createOrGetRemoteHost(hostData: HostData, toolchainName: String, project: Project?, projectDir: File?, cacheDir: Path): RemoteHost =
    remoteHosts.computeIfAbsent(hostData.id) {
      val credentials = RemoteUtil.getCredentials(hostData.sshConfig) ?: throw IllegalStateException("No SSH configuration")
      SshRemoteHost(hostData.id, credentials, cacheDir.toFile())
    }

  @JvmStatic
  fun removeRemoteHost(id: String) {
    remoteHosts.remove(id)
  }
}

/**
 * A Linux machine reached over SSH: its commands run there (JSch), its paths are its own (the project is expected at the
 * same path there), its files' copies are kept in the cache folder here.
 */
private class SshRemoteHost(private val id: String, private val credentials: RemoteCredentials, override val cacheDirectory: File) : RemoteHost {
  override fun isRemote(): Boolean = true
  override fun getOs(): OS = OS.Linux
  override fun getTempDirectory(): Path = Path.of("/tmp")
  override fun getPathMapper(): PathMapper = PathMappingSettings()
  override fun getCredentials(): RemoteCredentials = credentials
  override fun getHostId(): String = id
  override fun getRemoteGDBSTLPrettyPrinters(): Path = tempDirectory.resolve(".cidr-pretty-printers/stl")
  override fun getRemoteQtPrettyPrinters(): Path = tempDirectory.resolve(".cidr-pretty-printers/qt")

  override fun createProcessBuilder(): CidrProcessBuilder = object : CidrProcessBuilder() {
    override fun build(commandLine: GeneralCommandLine) =
      RemoteUtil.createRemoteProcess(credentials).withPty(myParameters.pty).withElevated(myParameters.elevated).build(commandLine)
  }

  override fun installDependencies() {
    val output = runProcess(GeneralCommandLine("mkdir", "-p", getRemoteGDBSTLPrettyPrinters().toString(), getRemoteQtPrettyPrinters().toString()), null, 30_000)
    if (output.exitCode != 0) throw ExecutionException(output.stderr)
  }
}
