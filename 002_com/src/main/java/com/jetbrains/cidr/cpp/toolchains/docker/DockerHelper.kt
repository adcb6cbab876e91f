package com.jetbrains.cidr.cpp.toolchains.docker

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.system.HostMachine

/** What the Docker toolchains tell about their containers; the Docker part registers it as an application service. */
interface DockerHelper {
  /** The architecture of the image of a Docker toolchain's host; null when it is not known. */
  fun getImageArchitecture(host: HostMachine): ArchitectureType?

  companion object {
    @JvmStatic
    fun getInstance(): DockerHelper = ApplicationManager.getApplication().getService(DockerHelper::class.java)
      ?: throw IllegalStateException("No Docker support is installed")
  }
}
