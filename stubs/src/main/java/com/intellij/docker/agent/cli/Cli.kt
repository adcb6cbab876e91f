// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.agent.cli

import com.intellij.execution.process.ProcessOutput
import java.util.concurrent.TimeUnit

/** A container command line (`docker` or `podman`, with the daemon's address): runs its subcommands and waits for them. */
open class Cli(val command: List<String>) {
  /** The command's non-zero exit, with what it printed on its error stream. */
  class ExitCodeException(val exitCode: Int, message: String) : Exception(message)

  /** Runs a subcommand and returns its output, whatever its exit code. */
  fun output(args: List<String>, timeoutSeconds: Long = 600): ProcessOutput {
    val process = ProcessBuilder(command + args).redirectInput(ProcessBuilder.Redirect.from(java.io.File("/dev/null"))).start()
    val stderr = StringBuilder()
    val errReader = Thread { stderr.append(process.errorStream.bufferedReader().readText()) }.apply { isDaemon = true; start() }
    val stdout = process.inputStream.bufferedReader().readText()
    if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
      process.destroyForcibly()
      return ProcessOutput(-1).apply { setTimeout() }
    }
    errReader.join()
    return ProcessOutput(stdout, stderr.toString(), process.exitValue(), false, false)
  }

  /** Runs a subcommand and returns what it printed; a non-zero exit throws [ExitCodeException]. */
  @Throws(ExitCodeException::class)
  fun run(vararg args: String): String {
    val output = output(args.toList())
    if (output.exitCode != 0) throw ExitCodeException(output.exitCode, output.stderr.trim().ifEmpty { "exit code ${output.exitCode}" })
    return output.stdout
  }
}
