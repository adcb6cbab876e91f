package com.jetbrains.cidr.execution.debugger.backend.dap

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.CidrDapBundle"

object CidrDapBundle {
  private val INSTANCE = DynamicBundle(CidrDapBundle::class.java, BUNDLE)

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = INSTANCE.getMessage(key, *params)
}
