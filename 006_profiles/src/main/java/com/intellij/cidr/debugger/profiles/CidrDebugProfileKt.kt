package com.intellij.cidr.debugger.profiles

/**
 * Read from the extension point on every access, so dynamically loaded plugins are included.
 */
val debugProfileTypes: List<CidrDebugProfileType<*>>
  get() = CidrDebugProfileType.EP_NAME.extensionList

fun findDebugProfileType(debugProfileTypeId: String): CidrDebugProfileType<*>? = debugProfileTypes.find { it.id == debugProfileTypeId }
