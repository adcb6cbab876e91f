/*
 * Holds the application-wide debug profile state as a persistent service, saved to
 * debug-profiles.xml and roamed separately for each operating system; callers reach it through
 * getInstance, which fetches it from the application.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

@Service(Service.Level.APP)
@State(name = "Debug Profiles", storages = [
  Storage(value = "debug-profiles.xml", roamingType = RoamingType.PER_OS)
])
internal class CidrAppDebugProfileStorage : SimplePersistentStateComponent<CidrDebugProfilesState>(CidrDebugProfilesState()) {
  companion object {
    @JvmStatic
    fun getInstance(): CidrAppDebugProfileStorage {
      val serviceClass = CidrAppDebugProfileStorage::class.java
      // A failed lookup throws rather than returning null, and the message names the class loader
      // and the current client to help trace why the service was not found.
      return ApplicationManager.getApplication().getService(serviceClass)
             ?: throw RuntimeException("Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})")
    }
  }
}
