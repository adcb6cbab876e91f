// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.settings

/** The kinds of connection to a daemon, as the usage statistics name them. */
enum class DockerConnectionType {
  LOCAL, WSL, SSH, PODMAN, OTHER;

  companion object {
    @JvmStatic
    fun fromConfiguratorId(id: String?): DockerConnectionType = when (id) {
      null, "DockerDefaultConnectionConfigurator" -> LOCAL
      "DockerWslConnectionConfigurator" -> WSL
      "DockerSshConnectionConfigurator" -> SSH
      "podman" -> PODMAN
      else -> OTHER
    }
  }
}
