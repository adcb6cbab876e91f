/*
 * Message bus listener for debug profile changes whose callbacks default to no-ops. TO_CHILDREN
 * also delivers events to subscribers on child buses.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.util.messages.Topic

interface CidrDebugProfileListener {
  companion object {
    val TOPIC: Topic<CidrDebugProfileListener> = Topic.create(
      "CidrDebugProfileListener",
      CidrDebugProfileListener::class.java,
      Topic.BroadcastDirection.TO_CHILDREN
    )
  }

  fun debugProfilesChanged() {}

  fun selectedDebugProfileChanged() {}
}
