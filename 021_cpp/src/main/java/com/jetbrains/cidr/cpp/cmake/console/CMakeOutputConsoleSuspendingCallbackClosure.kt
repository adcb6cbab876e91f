package com.jetbrains.cidr.cpp.cmake.console

// Adapts a plain callback to a suspend function.
internal class CMakeOutputConsoleSuspendingCallbackClosure(private val receiver: () -> Unit) : suspend () -> Unit {
  override suspend fun invoke() {
    receiver()
  }
}
