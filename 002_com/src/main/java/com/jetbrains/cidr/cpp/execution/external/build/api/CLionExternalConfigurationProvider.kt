/*
 * Extension point contract through which plugins add a kind of external configuration. Each
 * provider names its type, supplies a runner and creates a per-project control. supportedProviders
 * keeps those registered providers whose isSupported accepts the project.
 */
package com.jetbrains.cidr.cpp.execution.external.build.api

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfigurationControl
import com.jetbrains.cidr.cpp.execution.external.build.runners.CLionExternalConfigurationRunner

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

interface CLionExternalConfigurationProvider {
  val type: CLionExternalConfiguration.Type

  fun getRunner(): CLionExternalConfigurationRunner

  fun newControl(project: Project): CLionExternalConfigurationControl

  /**
   * Defaults to true, so a provider is listed for every project unless it overrides this.
   */
  fun isSupported(project: Project): Boolean = true

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName.create<CLionExternalConfigurationProvider>("clion.externalConfigurationProvider")

    @JvmStatic
    fun supportedProviders(project: Project) = EP_NAME.extensionList.filter { it.isSupported(project) }
  }
}
