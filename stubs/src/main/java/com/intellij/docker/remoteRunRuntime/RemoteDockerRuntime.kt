// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.util.ServerRuntimeException

/** A connection to a daemon: its settings and its command line. */
class RemoteDockerRuntime private constructor(val account: DockerCloudConfiguration) {
  fun cli(): Cli = DockerCli(account.commandPrefix())

  /** The image of that name (repository:tag or id) the daemon holds; null when it holds none. */
  fun findImageByName(name: String?): DockerAgentImage? {
    if (name.isNullOrEmpty()) return null
    val output = cli().output(listOf("image", "inspect", "--format", "{{.Id}}", name))
    return if (output.exitCode != 0) null else DockerAgentImage()
  }

  companion object {
    @JvmStatic
    @Throws(ServerRuntimeException::class)
    fun create(configuration: DockerCloudConfiguration, @Suppress("UNUSED_PARAMETER") project: Project?): RemoteDockerRuntime =
      RemoteDockerRuntime(configuration)
  }
}
