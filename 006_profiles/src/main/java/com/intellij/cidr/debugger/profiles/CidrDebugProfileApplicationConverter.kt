/*
 * Runs every registered application-level converter extension and turns the profiles each one
 * reports into application debug profiles through CidrDebugProfileManager. Converters run one
 * after another in extension-list order. A failing converter is logged and skipped so the rest
 * still run, while control-flow exceptions such as cancellation propagate.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.diagnostic.rethrowControlFlowException
import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.annotations.ApiStatus

/**
 * EP which allows to convert application-level settings into debug profiles.
 */
@ApiStatus.Internal
interface CidrDebugProfileApplicationConverter {
  suspend fun convertSettingsToDebugProfiles(): List<ConvertedAppDebugProfile>

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName.create<CidrDebugProfileApplicationConverter>("cidr.debugger.debugProfileApplicationConverter")

    /**
     * Executes all application-level converters and creates application-level profiles from their results.
     */
    suspend fun runConversion(namePrefix: String = "") {
      LOG.info("Application-level debug profile conversion started" + if (namePrefix.isEmpty()) "" else ", namePrefix: '$namePrefix'")
      try {
        for (converter in EP_NAME.extensionList) {
          val name = converter::class.java.getName()
          val debugProfiles = try {
            converter.convertSettingsToDebugProfiles()
          }
          catch (e: Exception) {
            // Cancellation and other control-flow exceptions must escape here rather than be
            // logged as a converter failure.
            rethrowControlFlowException(e)
            LOG.warn("Debug profile converter $name failed", e)
            continue
          }
          LOG.info("$name reported ${debugProfiles.size} profiles")
          for (profile in debugProfiles) {
            val (desiredName, type, settings) = profile
            // The prefix goes in front of each desired name, e.g. prefix "Old " and name "GDB"
            // give "Old GDB"; the returned id is only passed on for logging.
            val id = CidrDebugProfileManager.getInstance().createApplicationDebugProfile(namePrefix + desiredName, type, settings)
            logProfileCreated(id, name, desiredName, type, settings)
          }
        }
      }
      finally {
        // Logged from finally, so it appears even when the conversion is cancelled or throws.
        LOG.info("Application-level debug profile conversion finished")
      }
    }
  }
}
