/*
 * Stores a non-null value or removes the key, and defines the run-configuration stamp key.
 */
@file:JvmName("SelectedDebugProfileServiceKt")

package com.intellij.cidr.debugger.profiles.clion

internal fun <K, V> MutableMap<K, V>.putOrRemove(key: K, value: V?): V? {
  return if (value == null) remove(key) else put(key, value)
}

const val RUN_CONFIGURATION_ID = "##RUN_CONFIGURATION##"
