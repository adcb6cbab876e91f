// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.agent.settings

/** An environment variable of a container (`-e NAME=VALUE`). */
class DockerEnvVarImpl(var name: String, var value: String) {
  @Suppress("unused") private constructor() : this("", "")

  override fun equals(other: Any?): Boolean = other is DockerEnvVarImpl && other.name == name && other.value == value
  override fun hashCode(): Int = name.hashCode() * 31 + value.hashCode()
}
