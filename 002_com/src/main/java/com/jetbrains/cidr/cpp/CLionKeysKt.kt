/*
 * Adds an extension that turns any typed key into a data key, using the key's text as its name.
 */
@file:JvmName("CLionKeysKt")

package com.jetbrains.cidr.cpp

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.util.Key

val <T : Any> Key<out T>.asDataKey: DataKey<out T>
  get() = DataKey.create(toString())
