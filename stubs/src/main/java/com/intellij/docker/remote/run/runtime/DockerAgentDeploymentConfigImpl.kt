// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remote.run.runtime

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerVolumeBinding

/** What a container is made of: its image, command, working folder, user, entrypoint, environment, ports and volumes. */
open class DockerAgentDeploymentConfigImpl(val imageName: String?, val containerName: String?) {
  var command: Array<String>? = null; private set
  var workingDir: String? = null; private set
  var user: String? = null; private set
  var entrypoint: Array<String>? = null; private set
  var envs: List<DockerEnvVarImpl> = emptyList(); private set
  var ports: List<String> = emptyList(); private set

  fun withCommand(command: Array<String>) = apply { this.command = command }
  fun withWorkingDir(dir: String?) = apply { workingDir = dir }
  fun withUser(user: String?) = apply { this.user = user }
  fun withEntrypoint(entrypoint: Array<String>) = apply { this.entrypoint = entrypoint }
  fun withEnvs(envs: List<DockerEnvVarImpl>) = apply { this.envs = envs }
  fun withPorts(ports: List<String>) = apply { this.ports = ports }

  open fun getVolumeBindings(): Array<DockerVolumeBinding>? = null
  open fun getCustomRunOptions(): Array<String>? = null
  open fun withTty(): Boolean = false

  /** The options of `docker run`/`docker create` for this container, up to and with the image (the command follows). */
  fun runOptions(): List<String> {
    val options = ArrayList<String>()
    user?.let { options += listOf("--user", it) }
    workingDir?.let { options += listOf("-w", it) }
    entrypoint?.let { options += listOf("--entrypoint", it.joinToString(" ")) }
    envs.forEach { options += listOf("-e", it.name + "=" + it.value) }
    ports.forEach { options += listOf("-p", it) }
    getVolumeBindings()?.forEach { options += listOf("-v", it.hostPath + ":" + it.containerPath + if (it.isReadOnly) ":ro" else "") }
    getCustomRunOptions()?.let { options += it }
    options += imageName ?: throw IllegalStateException("No image is set")
    return options
  }
}
