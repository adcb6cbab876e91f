package com.jetbrains.cidr.cpp.cmake.model

import com.intellij.execution.process.ProcessHandler
import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputConsole

/** Receives the messages of a profile's generation. */
interface CMakeListener {
  fun message(message: CMakeMessage) {}

  fun messageWithFix(message: CMakeMessage, fix: CMakeOutputConsole.Fix) = message(message)

  /** Shows the output of a process that generates the profile (a meta-tool running CMake), as it comes. */
  fun attachTo(handler: ProcessHandler) {}
}

/**
 * The listener of the profile that runs CMake in a build directory; the profiles sharing that directory are bound to it
 * later and get its messages too, those sent before included.
 */
class InterceptingListener(private val original: CMakeListener) : CMakeListener {
  private val sent = ArrayList<Pair<CMakeMessage, CMakeOutputConsole.Fix?>>()
  private val bound = ArrayList<CMakeListener>()

  @Synchronized
  fun bind(listener: CMakeListener) {
    bound.add(listener)
    sent.forEach { (message, fix) -> send(listener, message, fix) }
  }

  @Synchronized
  override fun message(message: CMakeMessage) = sendToAll(message, null)

  @Synchronized
  override fun messageWithFix(message: CMakeMessage, fix: CMakeOutputConsole.Fix) = sendToAll(message, fix)

  override fun attachTo(handler: ProcessHandler) = original.attachTo(handler)

  private fun sendToAll(message: CMakeMessage, fix: CMakeOutputConsole.Fix?) {
    sent.add(message to fix)
    (listOf(original) + bound).forEach { send(it, message, fix) }
  }

  private fun send(listener: CMakeListener, message: CMakeMessage, fix: CMakeOutputConsole.Fix?) =
    if (fix == null) listener.message(message) else listener.messageWithFix(message, fix)
}
