package com.jetbrains.cidr.cpp.toolchains.docker

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.ui.GridBag
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.ui.ToolchainPanel
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.toolchains.SettingsHandler
import org.jdom.Element
import java.io.File
import javax.swing.Icon

/** What the Docker toolchains tell about their containers; the Docker part registers it as an application service. */
interface DockerHelper {
  /** The machine (a container of the toolchain's image) the toolchain's tools run on, for a project folder. */
  fun createOrGetHostMachine(handler: SettingsHandler, projectDir: File?, toolchainName: String, project: Project?): HostMachine

  /** Whether Docker toolchains can be made here. */
  fun isAvailable(): Boolean

  fun getToolSetIcon(): Icon

  /** The rows of the toolchain page that edit a Docker toolchain's daemon and image. */
  fun createCredentialsEditor(mainPanel: ToolchainPanel, bag: GridBag): DockerSettingsConfigurable

  fun createDockerToolSet(kind: CPPToolSet.Kind): CPPToolSet

  /** The Docker settings saved in a toolchain's element. */
  fun loadDockerSettings(element: Element): SettingsHandler

  /** Makes the toolchain a Docker one of that image on the daemon named "DOCKER" (added when missing). */
  fun setupTestToolchain(toolchain: CPPToolchains.Toolchain, imageName: String)

  /** Whether the tools' versions can be read: the daemon answers and holds the image. */
  fun canReadToolVersion(handler: SettingsHandler): Boolean

  /** The architecture of the image of a Docker toolchain's host; null when it is not known. */
  fun getImageArchitecture(hostMachine: HostMachine): ArchitectureType?

  companion object {
    @JvmStatic
    fun getInstance(): DockerHelper = ApplicationManager.getApplication().getService(DockerHelper::class.java)
      ?: throw IllegalStateException("No Docker support is installed")

    /** The registered helper; null when no Docker part is installed. */
    @JvmStatic
    fun getInstanceIfAvailable(): DockerHelper? =
      ApplicationManager.getApplication().getService(DockerHelper::class.java)?.takeIf { it.isAvailable() }
  }
}

/** The page rows that edit a Docker toolchain's settings. */
interface DockerSettingsConfigurable {
  fun reset(settings: SettingsHandler?)

  fun isModified(settings: SettingsHandler): Boolean

  /** Puts the rows' settings into the toolchain. */
  fun apply(toolchain: CPPToolchains.Toolchain, toolchainName: String, saveNewHostDataIfChanged: Boolean)

  fun setStateChangeListener(stateChangeListener: Runnable?)
}
