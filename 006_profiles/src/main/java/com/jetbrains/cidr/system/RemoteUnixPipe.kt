package com.jetbrains.cidr.system

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.NamedPipe
import com.jetbrains.cidr.toolchains.CidrToolsUtil

/** A FIFO made with `mkfifo` on a Unix machine or container. */
class RemoteUnixPipe(host: HostMachine, override val path: String) : NamedPipe {
  init {
    val output = host.runProcess(GeneralCommandLine("mkfifo", path), null, CidrToolsUtil.DEFAULT_COMMAND_TIMEOUT)
    if (output.exitCode != 0) throw ExecutionException("mkfifo $path: ${output.stderr.trim()}")
  }
}
