/*
 * A debug profile choice: current, new, or one picked by id.
 */
package com.intellij.cidr.debugger.profiles

sealed interface CidrDebugProfileSelection {
  object CurrentProfile : CidrDebugProfileSelection
  object NewProfile : CidrDebugProfileSelection
  data class Profile(val profileId: String) : CidrDebugProfileSelection
}
