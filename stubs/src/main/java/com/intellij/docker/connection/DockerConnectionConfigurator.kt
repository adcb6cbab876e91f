// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.connection

/** The kinds of connection to a daemon, by their configurator ids. */
object DockerConnectionConfigurator {
  @JvmStatic
  fun isWsl(configuratorId: String?): Boolean = configuratorId == "DockerWslConnectionConfigurator"
}
