// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl
import com.intellij.execution.process.ProcessOutput
import com.intellij.remoteServer.util.ServerRuntimeException

/** A container of a daemon, by its id or name: started detached with its command, commands executed in it, removed. */
class RemoteDockerApplicationRuntime(private val runtime: RemoteDockerRuntime, containerId: String?, private val config: DockerAgentDeploymentConfigImpl?) {
  var containerId: String? = containerId
    private set

  /** Starts the container detached, its standard input kept open so that its command (a shell) stays. */
  @Throws(ServerRuntimeException::class)
  fun startAndAttach() {
    val config = checkNotNull(config)
    containerId = run(listOf("run", "-d", "-i") + config.runOptions() + (config.command?.toList() ?: emptyList())).stdout.trim()
  }

  /** Runs a command in the container, without a terminal; waits for it and returns its output. */
  @Throws(ServerRuntimeException::class)
  fun execWithoutTty(command: Array<String>, workingDir: String?, envVars: List<String>): ProcessOutput {
    val args = arrayListOf("exec")
    workingDir?.let { args += listOf("-w", it) }
    envVars.forEach { args += listOf("-e", it) }
    config?.user?.let { args += listOf("--user", it) }
    return runtime.cli().output(args + checkNotNull(containerId) + command)
  }

  @Throws(ServerRuntimeException::class)
  fun exec(vararg command: String): ProcessOutput = execWithoutTty(arrayOf(*command), null, emptyList())

  fun removeContainer() {
    containerId?.let { runtime.cli().output(listOf("rm", "-f", it)) }
  }

  private fun run(args: List<String>): ProcessOutput {
    val output = runtime.cli().output(args)
    if (output.exitCode != 0) throw ServerRuntimeException(output.stderr.trim())
    return output
  }

  companion object {
    /** A container to be made of the config; the daemon pulls the image when it has none. */
    @JvmStatic
    fun createWithPullImage(runtime: RemoteDockerRuntime, config: DockerAgentDeploymentConfigImpl): RemoteDockerApplicationRuntime =
      RemoteDockerApplicationRuntime(runtime, null, config)
  }
}
