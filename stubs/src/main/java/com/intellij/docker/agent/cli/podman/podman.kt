// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.agent.cli.podman

import com.intellij.docker.agent.cli.Cli

/** Whether a podman that serves the command runs rootless; a docker daemon has no such field and fails. */
@Throws(Cli.ExitCodeException::class)
fun podmanRootless(cli: Cli): Boolean = cli.run("info", "--format", "{{.Host.Security.Rootless}}").trim().equals("true", ignoreCase = true)
