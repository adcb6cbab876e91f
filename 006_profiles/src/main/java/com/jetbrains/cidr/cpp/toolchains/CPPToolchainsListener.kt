package com.jetbrains.cidr.cpp.toolchains

import com.intellij.util.messages.Topic

/** Told when toolchains change in a way that affects CMake (their tools or environment). */
interface CPPToolchainsListener {
  fun toolchainCMakeEnvironmentChanged(toolchains: Set<CPPToolchains.Toolchain>) {}

  companion object {
    @JvmField
    val TOPIC: Topic<CPPToolchainsListener> = Topic.create("CPPToolchainsListener", CPPToolchainsListener::class.java)
  }
}
