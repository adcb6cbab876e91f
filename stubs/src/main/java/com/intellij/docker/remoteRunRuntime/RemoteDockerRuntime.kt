// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.util.ServerRuntimeException

/** A connection to a daemon: its settings and its command line. */
class RemoteDockerRuntime private constructor(val account: DockerCloudConfiguration, val project: Project?) {
  fun cli(): Cli = DockerCli(account.commandPrefix())

  /** The image of that name (repository:tag or id) the daemon holds; null when it holds none. */
  fun findImageByName(name: String?): DockerAgentImage? {
    if (name.isNullOrEmpty()) return null
    val output = cli().output(listOf("image", "inspect", "--format", "{{.Id}} {{range .RepoTags}}{{.}},{{end}}", name))
    if (output.exitCode != 0) return null
    val parts = output.stdout.trim().split(" ", limit = 2)
    return DockerAgentImage(parts[0], parts.getOrNull(1)?.split(",")?.filter { it.isNotEmpty() } ?: emptyList())
  }

  companion object {
    @JvmStatic
    @Throws(ServerRuntimeException::class)
    fun create(configuration: DockerCloudConfiguration, project: Project?): RemoteDockerRuntime = RemoteDockerRuntime(configuration, project)
  }
}
