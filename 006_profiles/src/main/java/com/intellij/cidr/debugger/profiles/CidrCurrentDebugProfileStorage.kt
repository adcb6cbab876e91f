/*
 * Project-level implementation of CidrCurrentDebugProfileService that keeps the selected profile
 * id in the workspace file and never roams it. Both mutators write the id first and then
 * synchronously notify CidrDebugProfileListener subscribers on the project message bus, as the
 * service contract requires.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project

@State(name = "CurrentDebugProfile", storages = [Storage(value = StoragePathMacros.WORKSPACE_FILE, roamingType = RoamingType.LOCAL)])
class CidrCurrentDebugProfileStorage(private val project: Project)
  : SimplePersistentStateComponent<CidrCurrentDebugProfileState>(CidrCurrentDebugProfileState()),
    CidrCurrentDebugProfileService {

  override val currentDebugProfileId: String?
    get() = state.debugProfileId

  override fun setCurrentDebugProfileId(id: String?) {
    state.debugProfileId = id
    // Publishing after the write lets listeners read the new currentDebugProfileId, and
    // syncPublisher delivers before this method returns.
    project.messageBus.syncPublisher(CidrDebugProfileListener.TOPIC).selectedDebugProfileChanged()
  }

  override fun clearState() {
    // Same effect as setCurrentDebugProfileId(null), including the notification.
    state.debugProfileId = null
    project.messageBus.syncPublisher(CidrDebugProfileListener.TOPIC).selectedDebugProfileChanged()
  }
}
