// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.agent.settings

/** A folder of the daemon's machine bound into a container (`-v hostPath:containerPath[:ro]`). */
interface DockerVolumeBinding {
  val containerPath: String
  val hostPath: String
  val isReadOnly: Boolean
}

/** A volume binding as the settings keep it. */
class DockerVolumeBindingImpl(override var containerPath: String, override var hostPath: String, override var isReadOnly: Boolean) : DockerVolumeBinding {
  @Suppress("unused") private constructor() : this("", "", false)

  override fun equals(other: Any?): Boolean =
    other is DockerVolumeBinding && other.containerPath == containerPath && other.hostPath == hostPath && other.isReadOnly == isReadOnly

  override fun hashCode(): Int = containerPath.hashCode() * 31 + hostPath.hashCode()
}
