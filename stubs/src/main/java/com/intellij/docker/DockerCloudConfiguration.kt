// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker

import com.intellij.remoteServer.configuration.ServerConfiguration

/** How a container daemon is reached: the docker command to run and the daemon's address (DOCKER_HOST), if not the default. */
class DockerConnectionInfo(val apiUrl: String?)

/**
 * A container daemon's settings: the address of its API (`unix:///var/run/docker.sock`, `tcp://...`), the docker
 * command that talks to it, and the connection kind (`customConfiguratorId`: local, WSL, SSH) with what that kind adds.
 */
class DockerCloudConfiguration : ServerConfiguration() {
  @JvmField var apiUrl: String? = null
  @JvmField var dockerExePath: String? = null
  @JvmField var customConfiguratorId: String? = null
  @JvmField var contributedData: MutableMap<String, String> = LinkedHashMap()

  fun setApiUrl(url: String?) { apiUrl = url }
  fun setDockerExePath(path: String?) { dockerExePath = path }
  fun getCustomConfiguratorId(): String? = customConfiguratorId
  fun setCustomConfiguratorId(id: String?) { customConfiguratorId = id }
  fun getContributedData(): MutableMap<String, String> = contributedData

  /** The docker command line's start: the command, and the daemon's address when one is set. */
  fun commandPrefix(): List<String> {
    val url = apiUrl
    return listOf(dockerExePath ?: "docker") + if (url.isNullOrEmpty() || url == DEFAULT_CONNECTION_INFO.apiUrl) emptyList() else listOf("-H", url)
  }

  companion object {
    val DEFAULT_CONNECTION_INFO = DockerConnectionInfo("unix:///var/run/docker.sock")

    /** Whether the daemon runs on this machine: reached through its socket, not over SSH or in WSL. */
    @JvmStatic
    fun hasLocalConnectionConfig(configuration: DockerCloudConfiguration): Boolean {
      val id = configuration.customConfiguratorId
      val url = configuration.apiUrl
      return (id == null || id == "DockerDefaultConnectionConfigurator") && (url == null || url.startsWith("unix://") || url.startsWith("npipe://"))
    }
  }
}
