// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.core.command.CreateContainerCmdImpl
import com.intellij.docker.agent.ApiTaskException

/**
 * Reads `docker run` options (`-u/--user`, `-v/--volume`, `-e/--env`, `-w/--workdir`, `--entrypoint`, `--name`, and
 * the flags and options that only the daemon uses) into a container-creation command; an option docker does not know,
 * or one without its value, is refused.
 */
class DockerRunCliParser {
  @Throws(ApiTaskException::class)
  fun parse(options: Array<String>): CreateContainerCmd {
    val cmd = CreateContainerCmdImpl(null, null, "")
    val binds = ArrayList<Bind>()
    val env = ArrayList<String>()
    var i = 0
    while (i < options.size) {
      val option = options[i++]
      val name = option.substringBefore('=')
      if (name in FLAGS) continue
      if (name !in WITH_VALUE) throw ApiTaskException("unknown flag: $option")
      val value = if (option.contains('=') && name.startsWith("--")) option.substringAfter('=')
                  else options.getOrNull(i++) ?: throw ApiTaskException("flag needs an argument: $option")
      when (name) {
        "-u", "--user" -> cmd.withUser(value)
        "-v", "--volume" -> binds += try { Bind.parse(value) } catch (e: IllegalArgumentException) { throw ApiTaskException("invalid volume: $value") }
        "-e", "--env" -> env += value
        "-w", "--workdir" -> cmd.withWorkingDir(value)
        "--entrypoint" -> cmd.withEntrypoint(value)
        "--name" -> cmd.withName(value)
      }
    }
    cmd.withEnv(env)
    cmd.withHostConfig(HostConfig.newHostConfig().withBinds(binds))
    return cmd
  }

  private companion object {
    val FLAGS = setOf("--rm", "-i", "--interactive", "-t", "--tty", "-d", "--detach", "--privileged", "--init", "-P", "--publish-all", "--read-only")
    val WITH_VALUE = setOf("-u", "--user", "-v", "--volume", "-e", "--env", "-w", "--workdir", "--entrypoint", "--name", "--label", "-l",
                           "-p", "--publish", "--network", "--net", "--cap-add", "--cap-drop", "--security-opt", "--platform", "--env-file",
                           "-h", "--hostname", "--add-host", "--mount", "--shm-size", "--ulimit", "-m", "--memory", "--cpus", "--device")
  }
}
