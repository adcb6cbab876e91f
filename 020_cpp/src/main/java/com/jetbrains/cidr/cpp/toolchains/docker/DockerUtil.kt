/*
 * Works out whether a Docker or Podman runtime reached from a host machine runs rootless, suggests
 * a cache directory under a ".docker" folder, and reads the configurator id of the remote server
 * that matches a Docker host's account. The rootless check branches on the account's configurator
 * id. For the default connection it queries the runtime's CLI. For SSH it runs "docker info"
 * probes on the host. Any other case falls back to the CLI's own rootless flag.
 */
package com.jetbrains.cidr.cpp.toolchains.docker

import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.cli.Cli.ExitCodeException
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.podman.podmanRootless
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.jetbrains.cidr.cpp.toolchains.docker.host.DockerHostBase
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.toolchains.CidrToolsUtil
import java.nio.file.Path

fun HostMachine.isRootless(s: RemoteDockerRuntime): Boolean {
    when (s.account.customConfiguratorId) {
        "DockerDefaultConnectionConfigurator" -> return runBlockingCancellable {
            // A failing Docker rootless query counts as not rootless, so the Podman check below
            // still runs.
            val rootlessDocker: Boolean = try {
                (s.cli() as DockerCli).rootless()
            }
            catch (ignored: ExitCodeException) {
                false
            }

            // Short-circuits, so Podman is queried only when Docker reported not rootless.
            rootlessDocker || try {
                podmanRootless(s.cli())
            }
            catch (ignored: ExitCodeException) {
                false
            }
        }
        "DockerSshConnectionConfigurator" -> {
            try {
                val out = runProcess(commandForDocker, CidrToolsUtil.DEFAULT_COMMAND_TIMEOUT)
                // A non-zero exit or output lacking "rootless" falls through to the Podman probe
                // instead of returning false.
                if (out.exitCode == 0 && out.stdout.contains("rootless")) return true
            }
            catch (ignored: ExecutionException) {
            }
            try {
                val out = runProcess(commandForPodman, CidrToolsUtil.DEFAULT_COMMAND_TIMEOUT)
                // For example, output "True\n" trims and lowercases to "true" and returns true;
                // any other completed run returns false without reaching the fallback.
                return out.exitCode == 0 && out.stdout.trim().lowercase() == "true"
            }
            catch (ignored: ExecutionException) {
            }
            // If the podman probe could not be run, fall back to asking the runtime's CLI below
        }
    }
    // WSL connections yield false without touching the CLI; every other path that reaches here
    // asks the CLI, blocking until it answers or is cancelled.
    return !DockerConnectionConfigurator.isWsl(s.account.customConfiguratorId) &&
           runBlockingCancellable {
               (s.cli() as DockerCli).rootless()
           }
}

/**
 * Both probes run the "docker" executable on the host and differ only in the Go template field
 * they print.
 */
private val commandForDocker =
    GeneralCommandLine("docker", "info", "--format", "{{.SecurityOptions}}")
private val commandForPodman =
    GeneralCommandLine("docker", "info", "--format", "{{.Host.Security.Rootless}}")

internal fun suggestDockerCacheDirectory(baseDir: Path, credentialsHolder: DockerCredentialsHolder): Path {
    val dockerDir = baseDir.resolve(".docker")
    // The final location is chosen by CidrDockerUtil.suggestPath from the ".docker" directory and
    // the credentials.
    return CidrDockerUtil.suggestPath(dockerDir, credentialsHolder)
}

/**
 * Null when no server has the host's account name, or it has no configuration or configurator id.
 */
val DockerHostBase<*>.dockerServerTypeId: String?
    get() = RemoteServersManager.getInstance()
        .findByName(credentialsHolder.accountName, DockerCloudType.getInstance())
        ?.configuration
        ?.customConfiguratorId
