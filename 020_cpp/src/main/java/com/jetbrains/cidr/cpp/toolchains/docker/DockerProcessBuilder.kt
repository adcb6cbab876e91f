package com.jetbrains.cidr.cpp.toolchains.docker

import com.intellij.docker.remote.DockerProcessUtil
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.KillableProcessHandler
import com.jetbrains.cidr.cpp.toolchains.docker.host.DockerHostBase
import com.jetbrains.cidr.system.CidrProcessBuilder

/**
 * Starts a command line in a container of a container host's image: its paths mapped into the container through the
 * bound volumes, with the variables and published ports asked for here; the container goes when the process ends.
 */
class DockerProcessBuilder(private val host: DockerHostBase<*>) : CidrProcessBuilder() {
  private val ports = ArrayList<String>()
  private val envs = LinkedHashMap<String, String>()

  /** Publishes a port (`HOST:CONTAINER`). */
  fun withPortBinding(binding: String): DockerProcessBuilder = apply { ports += binding }

  fun withEnvVar(name: String, value: String): DockerProcessBuilder = apply { envs[name] = value }

  override fun build(commandLine: GeneralCommandLine): BaseProcessHandler<*> {
    commandLine.environment.putAll(envs)
    if (ports.isNotEmpty()) commandLine.putUserData(DockerProcessUtil.PORT_BINDINGS, ports.toList())
    val runtime = CidrDockerUtil.getDockerRuntime(host.credentialsHolder)
    val process = CidrDockerUtil.createDockerProcess(host.credentialsHolder, host.containerSettings, runtime, host.bindVolumes, host.pathMapper,
                                                     commandLine, myParameters, host.cidrDockerOptions, host.underlyingHost)
    val presentation = commandLine.commandLineString
    return if (myParameters.coloredOutput) KillableColoredProcessHandler(process, presentation) else KillableProcessHandler(process, presentation)
  }
}
