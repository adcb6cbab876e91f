// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remote.run.runtime

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.remoteServer.util.ServerRuntimeException

/** Questions about a daemon's images. */
object DockerUtil {
  /** The architecture of an image (`amd64`, `arm64`, ...). */
  @JvmStatic
  @Throws(ServerRuntimeException::class)
  fun getImageArch(configuration: DockerCloudConfiguration, image: String?): String? =
    run(configuration, "image", "inspect", "--format", "{{.Architecture}}", image ?: "").trim().ifEmpty { null }

  /** The names (repository:tag) of each image the daemon holds, images without a name left out. */
  @JvmStatic
  @Throws(ServerRuntimeException::class)
  fun getNotTemplateImages(configuration: DockerCloudConfiguration): List<Array<String>> =
    run(configuration, "images", "--format", "{{.Repository}}:{{.Tag}}").lines()
      .filter { it.isNotBlank() && !it.contains("<none>") }.distinct().map { arrayOf(it) }

  private fun run(configuration: DockerCloudConfiguration, vararg args: String): String {
    val output = DockerCli(configuration.commandPrefix()).output(args.toList(), 60)
    if (output.exitCode != 0) throw ServerRuntimeException(output.stderr.trim().ifEmpty { "docker exited with ${output.exitCode}" })
    return output.stdout
  }
}
