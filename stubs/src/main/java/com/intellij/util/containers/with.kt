// Stand-in for the host platform.
package com.intellij.util.containers

/** A copy of the map with the key set to the value (left out when the value is null). */
fun <K, V : Any> Map<K, V>.with(key: K, value: V?): Map<K, V> = if (value == null) this - key else this + (key to value)
