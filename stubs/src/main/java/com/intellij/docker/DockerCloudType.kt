// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker

import com.intellij.remoteServer.configuration.ServerType

/** The kind of remote server that is a container daemon (`type="docker"` in remote-servers.xml). */
class DockerCloudType private constructor() : ServerType<DockerCloudConfiguration>("docker") {
  override fun createDefaultConfiguration(): DockerCloudConfiguration = DockerCloudConfiguration()

  companion object {
    private val INSTANCE = DockerCloudType()

    @JvmStatic
    fun getInstance(): DockerCloudType = INSTANCE
  }
}
