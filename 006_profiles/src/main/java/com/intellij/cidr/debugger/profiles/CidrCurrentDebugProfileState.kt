package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.BaseState

/**
 * The id of the project's selected debug profile.
 */
class CidrCurrentDebugProfileState : BaseState() {
  var debugProfileId by string()
}
