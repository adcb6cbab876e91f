// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.agent.cli

/** The `docker` command line. */
class DockerCli(command: List<String>) : Cli(command) {
  /** Whether the daemon runs rootless (its security options say so). */
  @Throws(Cli.ExitCodeException::class)
  fun rootless(): Boolean = run("info", "--format", "{{.SecurityOptions}}").contains("rootless")
}
