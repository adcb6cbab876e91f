/*
 * Logs each created debug profile at info level, with its settings written as XML text built by
 * serializeState and JDOMUtil.write.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.util.JDOMUtil

private fun serializeSettingsToString(settings: BaseState) = serializeState(settings).let(JDOMUtil::write)

internal fun logProfileCreated(
  profileId: String,
  converterName: String,
  desiredName: String,
  debugProfileType: String,
  settings: BaseState,
) {
  LOG.info("Debug profile created: converter: $converterName, id: $profileId, name: $desiredName, type: $debugProfileType, settings: ${serializeSettingsToString(settings)}")
}
