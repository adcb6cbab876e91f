// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remote.run.runtime

import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.remoteServer.util.ServerRuntimeException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/**
 * A command running in a container of its own (`docker run --rm`, attached): its streams are the container's; ending it
 * removes the container.
 */
class DockerExecProcess private constructor(private val process: Process, val applicationRuntime: RemoteDockerApplicationRuntime) : Process() {
  override fun getOutputStream(): OutputStream = process.outputStream
  override fun getInputStream(): InputStream = process.inputStream
  override fun getErrorStream(): InputStream = process.errorStream
  override fun waitFor(): Int = process.waitFor()
  override fun exitValue(): Int = process.exitValue()
  override fun isAlive(): Boolean = process.isAlive
  override fun toHandle(): ProcessHandle = process.toHandle()

  override fun destroy() {
    if (process.isAlive) applicationRuntime.removeContainer()
    process.destroy()
  }

  companion object Factory {
    @JvmStatic
    @Throws(IOException::class, ServerRuntimeException::class)
    fun startProcessWithRemove(runtime: RemoteDockerRuntime, config: DockerAgentDeploymentConfigImpl): DockerExecProcess {
      val name = "cidr-" + UUID.randomUUID().toString().substring(0, 12)
      val args = arrayListOf("run", "--rm", "--name", name, if (config.withTty()) "-t" else "-i")
      args += config.runOptions()
      config.command?.let { args += it }
      val process = ProcessBuilder(runtime.cli().command + args).start()
      return DockerExecProcess(process, RemoteDockerApplicationRuntime(runtime, name, config))
    }
  }
}
