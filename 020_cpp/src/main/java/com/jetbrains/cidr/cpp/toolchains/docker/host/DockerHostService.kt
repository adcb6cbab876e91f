package com.jetbrains.cidr.cpp.toolchains.docker.host

import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerOptions
import com.jetbrains.cidr.system.RemoteHost
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Supplier

/** Keeps one container host for each set of settings it is made of, so that its containers, caches and mappings are shared. */
@Service
class DockerHostService {
  private data class Key(val credentials: DockerCredentialsHolder, val settings: DockerContainerSettings?, val projectDir: File?,
                         val options: CidrDockerOptions, val sshSession: RemoteHost?)

  private val hosts = ConcurrentHashMap<Key, DockerHostBase<*>>()

  fun computeIfAbsent(credentials: DockerCredentialsHolder, settings: DockerContainerSettings?, projectDir: File?, options: CidrDockerOptions,
                      sshSession: RemoteHost?, factory: Supplier<DockerHostBase<*>>): DockerHostBase<*> =
    hosts.computeIfAbsent(Key(DockerCredentialsHolder(credentials), settings, projectDir, options, sshSession)) { factory.get() }

  companion object {
    @JvmStatic
    fun getInstance(): DockerHostService = ApplicationManager.getApplication().getService(DockerHostService::class.java)
  }
}
