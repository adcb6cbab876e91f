/*
 * Project-level service with default disposal, used as the parent Disposable of the editor focus
 * listener.
 */
package com.intellij.clion.projectStatus.listeners

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service

@Service(Service.Level.PROJECT)
internal class DisposablePluginService : Disposable.Default
