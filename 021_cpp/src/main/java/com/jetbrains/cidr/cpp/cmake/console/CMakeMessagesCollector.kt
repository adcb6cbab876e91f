/*
 * Buffers the text output of a CMake process and, when the process terminates, turns that output
 * into CMakeMessage objects through CMakeOutputFilter. attachToProcess registers the listener.
 * addMessage and addMessages can also fill the list directly. getMessages waits for any attached
 * process before returning the collected list. All four public methods synchronize on the
 * collector, while the output buffer has its own lock for appends and for the final read.
 */
package com.jetbrains.cidr.cpp.cmake.console

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.cpp.cmake.model.CMakeMessage
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import org.jetbrains.annotations.TestOnly
import java.nio.file.Path
import java.util.concurrent.TimeoutException

/**
 * Listens to CMake process output and collects messages from it
 */
class CMakeMessagesCollector(private val project: Project?,
                             private val environment: CPPEnvironment?,
                             private val baseDir: Path?) {
  private var handler: ProcessHandler? = null
  private val messages: MutableList<CMakeMessage> = ArrayList()

  @TestOnly
  @Synchronized
  fun attachToProcess(handler: ProcessHandler) {
    this.handler = handler

    val output = StringBuilder()
    handler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        synchronized(output) {
          output.append(event.text)
        }
      }

      override fun processTerminated(event: ProcessEvent) {
        val filter = CMakeOutputFilter(project, environment, baseDir)
        val lines = synchronized(output) {
          // Line separators are kept so that the summed line lengths equal offsets into the raw
          // output.
          StringUtil.splitByLinesKeepSeparators(output.toString())
        }
        // entireLength is the running end offset of each line in the whole output: lines "a\n" and
        // "bc\n" are passed with 2, then 5.
        var entireLength = 0
        for (line in lines) {
          entireLength += line.length
          runReadAction {
            filter.applyFilter(line, entireLength)
          }
        }
        messages.addAll(filter.finishAndGetMessages())
      }
    })
  }

  @TestOnly
  @Synchronized
  fun addMessage(message: CMakeMessage) {
    messages.add(message)
  }

  @TestOnly
  @Synchronized
  fun addMessages(messages: List<CMakeMessage>) {
    this.messages.addAll(messages)
  }

  @Synchronized
  @TestOnly
  fun getMessages(): List<CMakeMessage> {
    if (handler != null) {
      val timeout = 1000_000L
      // If the process has not finished within the timeout, the method throws rather than
      // returning partial results.
      if (!handler!!.waitFor(timeout)) throw TimeoutException("CMake didn't finish in 1 minute")
    }
    return messages
  }
}
