/*
 * Looks up registered debug profile types by id and rebuilds typed profiles from stored settings.
 * The public buildDebugProfile returns null when the id or name is missing, or the type is missing
 * or unregistered. The private overload fixes the type's state parameter S so that readState
 * yields matching settings.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.diagnostic.Logger

/**
 * The extension point is read again on every access, not cached.
 */
val debugProfileTypes: List<CidrDebugProfileType<*>>
  get() = CidrDebugProfileType.EP_NAME.extensionList

fun findDebugProfileType(debugProfileTypeId: String): CidrDebugProfileType<*>? = debugProfileTypes.find { it.id == debugProfileTypeId }

internal val LOG: Logger = Logger.getInstance("#com.intellij.cidr.debugger.profiles")

/**
 * Null when the profile's type is not registered or the profile lacks an id or name.
 */
internal fun buildDebugProfile(settings: CidrDebugProfileSettings): CidrDebugProfile<*>? {
  val id = settings.id ?: return null
  val name = settings.name ?: return null
  val type = settings.type?.let(::findDebugProfileType) ?: return null
  return buildDebugProfile(id, name, type, settings)
}

private fun <S : BaseState> buildDebugProfile(id: String, name: String, type: CidrDebugProfileType<S>,
                                              settings: CidrDebugProfileSettings): CidrDebugProfile<S> =
  CidrDebugProfile(id, type, name, settings.readState(type))
