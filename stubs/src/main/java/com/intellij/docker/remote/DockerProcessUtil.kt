// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remote

import com.intellij.docker.remote.run.common.EnvsBuilder
import com.intellij.docker.remote.run.common.PortsBuilder
import com.intellij.docker.remote.run.common.VolumesBuilder
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/** Fills a container's config from a command line and the container settings. */
object DockerProcessUtil {
  /** The ports (`HOST:CONTAINER`) a command line asks its container to publish. */
  @JvmField
  val PORT_BINDINGS: Key<List<String>> = Key.create("docker.port.bindings")

  /** The volumes of the container settings (none without settings). */
  @JvmStatic
  fun setupVolumesBinds(project: Project?, settings: DockerContainerSettings?): VolumesBuilder =
    VolumesBuilder.builder().addBoundVolumes(settings?.volumeBindings ?: emptyList())

  /**
   * The command line's environment with the settings' variables after it, and, when asked, the ports the command line
   * asks for; the image's entrypoint is kept unless [keepEntrypoint] is false.
   */
  @JvmStatic
  fun prepareConfig(config: DockerAgentDeploymentConfigImpl, commandLine: GeneralCommandLine, settings: DockerContainerSettings?,
                    ports: PortsBuilder, keepEntrypoint: Boolean, setupPorts: Boolean) {
    val envs = EnvsBuilder.builder().addEnvs(commandLine.environment)
    settings?.let { envs.addEnvs(it.envVars) }
    config.withEnvs(envs.buildEnvs())
    if (!keepEntrypoint) config.withEntrypoint(emptyArray())
    if (setupPorts) commandLine.getUserData(PORT_BINDINGS)?.forEach { ports.addPortBinding(it) }
    config.withPorts(ports.build())
  }
}

/** The container settings as the `docker run` options they stand for. */
object DockerCliPresentationUtil {
  @JvmStatic
  fun toCliPresentationOptions(settings: DockerContainerSettings): List<String> {
    val options = ArrayList<String>()
    settings.runCliOptions?.takeIf { it.isNotBlank() }?.let { options += it.trim().split(Regex("\\s+")) }
    settings.volumeBindings.forEach { options += "-v"; options += it.hostPath + ":" + it.containerPath + if (it.isReadOnly) ":ro" else "" }
    settings.envVars.forEach { options += "-e"; options += it.name + "=" + it.value }
    return options
  }
}
