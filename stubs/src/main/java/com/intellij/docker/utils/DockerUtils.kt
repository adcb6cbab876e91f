// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration

object DockerUtils {
  /** A docker-machine path of a Windows drive (`/c/Users/me`) as the local path (`C:/Users/me`); null for other paths. */
  @JvmStatic
  fun convertDockerMachinePathToLocalPath(configuration: DockerCloudConfiguration, path: String): String? {
    val match = Regex("^/([a-zA-Z])(/.*)?$").matchEntire(path) ?: return null
    return match.groupValues[1].uppercase() + ":" + match.groupValues[2].ifEmpty { "/" }
  }
}
