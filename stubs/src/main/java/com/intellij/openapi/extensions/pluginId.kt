// Stand-in for the host platform.
@file:JvmName("PluginIdKt")
package com.intellij.openapi.extensions

/** The id of that name, as PluginId.getId gives it. */
fun PluginId(idString: String): PluginId = PluginId.getId(idString)
