// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remote.run.common

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl

/** Collects a container's volume bindings in order. */
class VolumesBuilder private constructor() {
  private val volumes = ArrayList<DockerVolumeBinding>()

  @JvmOverloads
  fun addBoundVolume(containerPath: String, hostPath: String, readOnly: Boolean = false): VolumesBuilder =
    apply { volumes += DockerVolumeBindingImpl(containerPath, hostPath, readOnly) }

  fun addBoundVolumes(bindings: List<DockerVolumeBinding>): VolumesBuilder = apply { volumes += bindings }

  fun build(): Array<DockerVolumeBinding> = volumes.toTypedArray()

  companion object {
    @JvmStatic fun builder(): VolumesBuilder = VolumesBuilder()
  }
}

/**
 * Collects a container's environment variables: those added here go in with `-e`; the image's own environment
 * stays under them (passing the parent environment: the container's, as docker does).
 */
class EnvsBuilder private constructor() {
  private val envs = LinkedHashMap<String, String>()

  fun addEnvs(map: Map<String, String>): EnvsBuilder = apply { envs.putAll(map) }

  fun addEnvs(list: List<DockerEnvVarImpl>): EnvsBuilder = apply { list.forEach { envs[it.name] = it.value } }

  fun withPassParentEnvironment(@Suppress("UNUSED_PARAMETER") pass: Boolean): EnvsBuilder = this

  fun buildEnvs(): List<DockerEnvVarImpl> = envs.map { DockerEnvVarImpl(it.key, it.value) }

  companion object {
    @JvmStatic fun builder(): EnvsBuilder = EnvsBuilder()
  }
}

/** Collects a container's published ports (`-p HOST:CONTAINER`). */
class PortsBuilder private constructor() {
  private val ports = ArrayList<String>()

  fun addPortBinding(binding: String): PortsBuilder = apply { ports += binding }

  fun build(): List<String> = ports.toList()

  companion object {
    @JvmStatic fun builder(): PortsBuilder = PortsBuilder()
  }
}
