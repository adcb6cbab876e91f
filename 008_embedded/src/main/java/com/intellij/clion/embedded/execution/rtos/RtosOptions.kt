/*
 * Persistent RTOS settings: type defaults to AUTO, thread support to UNSURE, and RTOS support is
 * off.
 */
package com.intellij.clion.embedded.execution.rtos

import com.intellij.openapi.components.BaseState
import com.intellij.util.ThreeState

class RtosOptions : BaseState() {
  var rtosType : RtosType by enum(RtosType.AUTO)
  var threadsEnabled : ThreeState by enum(ThreeState.UNSURE)
  var isRtosEnabled : Boolean by property(false)
}
