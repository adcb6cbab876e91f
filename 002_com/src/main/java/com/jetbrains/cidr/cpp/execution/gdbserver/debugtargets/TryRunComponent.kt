package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.util.io.readLineAsync
import java.io.BufferedReader
import kotlinx.coroutines.channels.ProducerScope

/**
 * Sends each line of the reader into the channel until end of stream, then closes the reader.
 */
private suspend fun ProducerScope<String>.sendText(reader: BufferedReader) {
  reader.use {
    while (true) {
      val line = it.readLineAsync() ?: break
      send(line)
    }
  }
}
