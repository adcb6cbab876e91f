/*
 * Serves a Docker setup reached through a remote machine. Paths, directories, host id and
 * credentials come from the wrapped RemoteHost, while the base class supplies the container side.
 * Directory properties are lazy, so the remote host is asked only on first access and the answer
 * is kept for the object's lifetime. Path conversions use only the remote host's mapper, while
 * totalMapper chains that mapper with the Docker mapper.
 */
package com.jetbrains.cidr.cpp.toolchains.docker.host

import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remote.RemoteCredentials
import com.intellij.util.PathMapper
import com.intellij.util.io.createDirectories
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerOptions
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerUtil
import com.jetbrains.cidr.system.AuthenticatedHost
import com.jetbrains.cidr.system.RemoteHost
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class DockerHostRemote(
  credentialsHolder: DockerCredentialsHolder,
  containerSettings: DockerContainerSettings?,
  projectDir: File?,
  cidrDockerOptions: CidrDockerOptions,
  remoteHost: RemoteHost
) : DockerHostBase<RemoteHost>(credentialsHolder,
                               containerSettings,
                               projectDir,
                               cidrDockerOptions,
                               remoteHost),
    AuthenticatedHost {
  companion object {
    private val LOG = Logger.getInstance(DockerHostRemote::class.java)
  }

  /**
   * On first use, a path is built from the remote temp folder and the credentials by
   * CidrDockerUtil.suggestPath. The directory is created only when it does not exist yet.
   */
  override val hostTemporaryDirectory: Path by lazy {
    val osTemp = underlyingHost.tempDirectory.resolve("tmp_docker_clion")
    val tmp = CidrDockerUtil.suggestPath(osTemp, credentialsHolder)
    if (Files.notExists(tmp)) {
      tmp.createDirectories()
    }
    tmp
  }

  override val cacheDirectory: File by lazy {
    underlyingHost.cacheDirectory
  }

  /**
   * The remote host's mapper is passed first, followed by the base class's dockerMapper.
   */
  override val totalMapper: PathMapper by lazy {
    ChainedMapper(underlyingHost.pathMapper, dockerMapper)
  }

  /**
   * Only the remote host's mapper is applied here, so Docker container paths are not translated.
   */
  override fun mapServerToLocal(path: String): String {
    return underlyingHost.pathMapper.convertToLocal(path)
  }

  /**
   * This equals the mount directory because both resolve to the printers the remote host provides.
   */
  override val hostStlPrettyPrintersDirectory: Path by lazy {
    hostStlPrettyPrintersDirectoryToMount
  }
  override val hostStlPrettyPrintersDirectoryToMount: Path by lazy {
    underlyingHost.getRemoteGDBSTLPrettyPrinters()
  }

  override val hostQtPrettyPrintersDirectory: Path by lazy {
    hostQtPrettyPrintersDirectoryToMount
  }
  override val hostQtPrettyPrintersDirectoryToMount: Path by lazy {
    underlyingHost.getRemoteQtPrettyPrinters()
  }

  /**
   * This is the inverse of mapServerToLocal: a local path becomes its remote-machine path, again
   * without Docker mapping.
   */
  override fun convertToHostPath(localPath: String): String {
    return underlyingHost.pathMapper.convertToRemote(localPath)
  }

  /**
   * Printers come from the remote host's installed dependencies rather than being set up here.
   */
  override fun setupPrettyPrinters() {
    underlyingHost.installDependencies()
  }

  override fun getPath(first: String, vararg more: String): Path {
    return underlyingHost.getPath(first, *more)
  }

  override fun getHostId(): String {
    return underlyingHost.hostId
  }

  /**
   * These credentials satisfy AuthenticatedHost by passing through the remote host's own.
   */
  override fun getCredentials(): RemoteCredentials = underlyingHost.credentials
}
