/*
 * Registers the west run configuration type with a single factory. Through DumbAware, the type
 * stays available while indexing runs.
 */
package com.intellij.clion.west.execution

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.icons.ClionWestIcons
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.openapi.project.DumbAware

internal class WestRunConfigurationType : ConfigurationTypeBase(
  ID,
  CLionWestBundle.message("west.run.configuration.display.name"),
  CLionWestBundle.message("west.run.configuration.description"),
  ClionWestIcons.West
), DumbAware {

  override fun getHelpTopic(): String = "reference.west.run.debug"

  override fun getConfigurationFactories(): Array<ConfigurationFactory> = arrayOf(
    WestRunConfigurationFactory(this)
  )

  companion object {
    // The factory's getId returns this same identifier.
    const val ID = "WestRunConfiguration"
  }
}
