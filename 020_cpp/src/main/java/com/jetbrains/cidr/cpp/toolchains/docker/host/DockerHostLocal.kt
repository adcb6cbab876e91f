package com.jetbrains.cidr.cpp.toolchains.docker.host

import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.util.PathMapper
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerOptions
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerUtil
import com.jetbrains.cidr.cpp.toolchains.docker.suggestDockerCacheDirectory
import com.jetbrains.cidr.system.LocalHost
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** A container host whose daemon runs on this machine: its volumes are this machine's folders. */
class DockerHostLocal(
  credentialsHolder: DockerCredentialsHolder,
  containerSettings: DockerContainerSettings?,
  projectDir: File?,
  cidrDockerOptions: CidrDockerOptions,
) : DockerHostBase<LocalHost>(credentialsHolder, containerSettings, projectDir, cidrDockerOptions, LocalHost) {

  /** The folder bound as /tmp/misc, one for each daemon and image. */
  override val hostTemporaryDirectory: Path by lazy {
    Files.createDirectories(CidrDockerUtil.suggestPath(Path.of(FileUtilRt.getTempDirectory(), "tmp_docker_clion"), credentialsHolder))
  }

  override val cacheDirectory: File by lazy {
    suggestDockerCacheDirectory(PathManager.getSystemDir(), credentialsHolder).toFile()
  }

  override val totalMapper: PathMapper
    get() = dockerMapper

  /** The pretty printers come with this program, in its system folder, and are bound into the containers as they are. */
  override val hostStlPrettyPrintersDirectory: Path by lazy { PathManager.getSystemDir().resolve("gdb-pretty-printers/stl") }
  override val hostStlPrettyPrintersDirectoryToMount: Path get() = hostStlPrettyPrintersDirectory
  override val hostQtPrettyPrintersDirectory: Path by lazy { PathManager.getSystemDir().resolve("gdb-pretty-printers/qt") }
  override val hostQtPrettyPrintersDirectoryToMount: Path get() = hostQtPrettyPrintersDirectory

  override fun convertToHostPath(localPath: String): String = localPath

  override fun setupPrettyPrinters() {
    Files.createDirectories(hostStlPrettyPrintersDirectory)
    Files.createDirectories(hostQtPrettyPrintersDirectory)
  }
}
