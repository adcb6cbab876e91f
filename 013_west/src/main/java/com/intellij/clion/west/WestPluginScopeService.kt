/*
 * Provides a project-level service whose injected coroutine scope serves as the lifetime for West
 * message-bus subscriptions. The service is disposed with the project, and it can be looked up
 * either blocking or suspending.
 */
package com.intellij.clion.west

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class WestPluginScopeService(internal val coroutineScope: CoroutineScope) : Disposable.Default {
  companion object {
    fun getInstance(project: Project): WestPluginScopeService = project.service<WestPluginScopeService>()

    suspend fun getInstanceAsync(project: Project): WestPluginScopeService =
      project.serviceAsync<WestPluginScopeService>()
  }
}
