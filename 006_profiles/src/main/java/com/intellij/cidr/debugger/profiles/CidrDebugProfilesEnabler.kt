package com.intellij.cidr.debugger.profiles

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * This Extension Point allows to programmatically enable the Debug Profiles machinery for the [Project]
 * and all the run configurations inside it.
 * This is useful when the results of user actions / the values of user settings have influence
 * not only on the [RunConfiguration] in which they were made, but on other run configurations as well.
 *
 * Example: suppose there are such two run configurations:
 *  - Run configuration 1, which does the building and running;
 *  - Run configuration 2, which does only the running.
 * Let's say there is an important setting, which can be changed in the [RunConfiguration] 1. If the value
 * of this setting is set one way, the debug profiles features should be turned on both in run configurations 1 and 2.
 * In this case we can implement [CidrDebugProfilesEnabler] as follows:
 *
 * ```kotlin
 * class SampleDebugProfilesEnabler : CidrDebugProfilesEnabler {
 *   override fun debugProfilesEnabled(project: Project, runConfiguration: RunConfiguration?): Boolean {
 *     return when (runConfiguration) {
 *       is SampleRunConfiguration1 -> {
 *         val importantSettingValue = runConfiguration.importantSettingValue
 *         importantSettingValue == ImportantSetting.A
 *       }
 *       is SampleRunConfiguration2 -> true
 *       else -> true
 *     }
 *   }
 * }
 * ```
 */
interface CidrDebugProfilesEnabler {
  /**
   * @param runConfiguration the run configuration to which the potential UI changes are applied
   * @return `true` if the debug profiles features should be turned on in every [RunConfiguration] of the project
   */
  fun debugProfilesEnabled(project: Project, runConfiguration: RunConfiguration?): Boolean

  /**
   * Enablers are looked up in the "cidr.debugger.debugProfilesEnabler" point. The first one that
   * returns true turns the feature on, and the rest are never asked.
   */
  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrDebugProfilesEnabler> = ExtensionPointName.create("cidr.debugger.debugProfilesEnabler")
  }
}
