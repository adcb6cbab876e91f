// Stand-in for the host platform.
@file:JvmName("ServicesKt")
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager
import com.intellij.host.HostComponentManager

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().service()

inline fun <reified T : Any> ComponentManager.service(): T =
  getService(T::class.java) ?: throw IllegalStateException("Cannot find service ${T::class.java.name}")

inline fun <reified T : Any> serviceOrNull(): T? = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.serviceOrNull(): T? = getService(T::class.java)

inline fun <reified T : Any> serviceIfCreated(): T? =
  (ApplicationManager.getApplication() as HostComponentManager).getServiceIfCreated(T::class.java)

inline fun <reified T : Any> ComponentManager.serviceIfCreated(): T? =
  (this as HostComponentManager).getServiceIfCreated(T::class.java)

suspend inline fun <reified T : Any> serviceAsync(): T = service()

fun serviceNotFoundError(componentManager: ComponentManager, serviceClass: Class<*>): Throwable =
  IllegalStateException("Cannot find service ${serviceClass.name} in $componentManager")

suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = service()
