package com.jetbrains.cidr.execution.debugger.backend.gdb

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.GDBBundle"

/** The GDB driver's messages. */
object GDBBundle {
  private val INSTANCE = DynamicBundle(GDBBundle::class.java, BUNDLE)

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = INSTANCE.getMessage(key, *params)
}
