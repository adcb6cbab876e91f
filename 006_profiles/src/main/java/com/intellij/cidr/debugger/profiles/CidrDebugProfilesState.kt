package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.BaseState

/**
 * The persisted debug profiles of one storage.
 */
class CidrDebugProfilesState : BaseState() {
  val debugProfiles by list<CidrDebugProfileSettings>()
}
