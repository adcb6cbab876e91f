// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl
import com.intellij.execution.process.ProcessOutput
import com.intellij.remoteServer.util.ServerRuntimeException

/** A container of a daemon, by its id or name: started detached with its command, commands executed in it, removed. */
class RemoteDockerApplicationRuntime(private val runtime: RemoteDockerRuntime, containerId: String?, private val config: DockerAgentDeploymentConfigImpl?) {
  var containerId: String? = containerId
    private set

  private var attached: Process? = null

  /**
   * Starts the container with its command (a shell) attached to this program's pipe: the container stays while the pipe
   * is open and goes (`--rm`) when it closes, also when this program ends without removing it.
   */
  @Throws(ServerRuntimeException::class)
  fun startAndAttach() {
    val config = checkNotNull(config)
    val name = "cidr-" + java.util.UUID.randomUUID().toString().substring(0, 12)
    val process = ProcessBuilder(runtime.cli().command + listOf("run", "-i", "--rm", "--name", name) + config.runOptions() + (config.command?.toList() ?: emptyList()))
      .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start()
    attached = process
    containerId = name
    repeat(600) {
      if (runtime.cli().output(listOf("inspect", "-f", "{{.State.Running}}", name)).stdout.trim() == "true") return
      if (!process.isAlive) throw ServerRuntimeException("The container of ${config.imageName} ended at once (exit code ${process.exitValue()})")
      Thread.sleep(50)
    }
    throw ServerRuntimeException("The container of ${config.imageName} did not start")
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
    attached?.destroy()
  }

  companion object {
    /** A container to be made of the config; the daemon pulls the image when it has none. */
    @JvmStatic
    fun createWithPullImage(runtime: RemoteDockerRuntime, config: DockerAgentDeploymentConfigImpl): RemoteDockerApplicationRuntime =
      RemoteDockerApplicationRuntime(runtime, null, config)
  }
}
