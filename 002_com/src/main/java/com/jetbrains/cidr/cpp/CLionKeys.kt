/*
 * Declares two typed keys, each created once and shared, for storing a string and a boolean.
 */
package com.jetbrains.cidr.cpp

import com.intellij.openapi.util.Key

object CLionKeys {
  val CLION_TOOLCHAIN_NAME: Key<String> = Key.create<String>("clion.toolchain.name")

  val CIDR_PATH_CONSOLE_FILTER_ENABLED: Key<Boolean> = Key.create<Boolean>("cidr.path.console.filter.enabled")
}
