package com.jetbrains.cidr.cpp.toolchains.docker

import com.intellij.execution.ExecutionException
import com.jetbrains.cidr.cpp.toolchains.docker.host.DockerHostBase
import com.jetbrains.cidr.system.RemoteFSCache
import java.nio.file.Files
import java.nio.file.Path

/** Copies files of a container host's image here: a container of the image copies them into a folder bound from here. */
class DockerDownloader(private val host: DockerHostBase<*>) : RemoteFSCache.Downloader {
  override fun download(remotePaths: List<String>, localRoot: Path) {
    Files.createDirectories(localRoot)
    val runtime = CidrDockerUtil.getDockerRuntime(host.credentialsHolder)
    val copy = "for f in \"$@\"; do [ -e \"\$f\" ] && cp -rL --parents \"\$f\" /cidr-cache; done; true"
    val output = runtime.cli().output(listOf("run", "--rm", "--entrypoint", "", "-v", "$localRoot:/cidr-cache", host.credentialsHolder.imageName ?: "",
                                             "/bin/sh", "-c", copy, "sh") + remotePaths)
    if (output.exitCode != 0) throw ExecutionException("Cannot copy files from ${host.credentialsHolder.imageName}: ${output.stderr.trim()}")
  }
}
