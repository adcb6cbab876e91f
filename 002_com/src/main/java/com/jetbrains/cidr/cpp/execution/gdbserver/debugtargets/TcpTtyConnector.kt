/*
 * Terminal connector that talks to a host and port over a socket opened on the first read or
 * write. Input is decoded as US-ASCII and output bytes are written as given. A volatile status
 * moves from NOT_OPEN to OPEN, or to FAILED on I/O errors, or to CLOSED on close, and reading
 * continues only while OPEN. Disposing the given Disposable closes the socket.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jediterm.core.util.TermSize
import com.jediterm.terminal.TtyConnector
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.TcpTtyConnector.Status.*
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Reader
import java.net.Socket
import java.nio.charset.StandardCharsets

class TcpTtyConnector(
  private val project: Project,
  private val hostName : String,
  private val portNumber: Int,
  disposable: Disposable,
  private val errorLogger: (Throwable) -> Any
) : TtyConnector {
  enum class Status {
    NOT_OPEN,
    OPEN,
    CLOSED,
    FAILED
  }

  @Volatile
  private var status: Status = NOT_OPEN

  @Volatile
  private var socket: Socket? = null

  @Volatile
  private var out: OutputStream? = null

  @Volatile
  private var inp: Reader? = null

  init {
    // Closing on disposal has nowhere to report an IOException, so it is swallowed.
    Disposer.register(disposable) {
      try {
        close()
      }
      catch (e: IOException) {
      }
    }
  }

  // Opens the socket lazily on first use; connection failures are passed to errorLogger.
  @Synchronized
  private fun ensureConnected() {
    // Once a socket is assigned it is never replaced, even after a failure or close. A failed
    // connect leaves it null, so the next call tries again.
    if (socket != null) return
    try {
      val s = Socket(hostName, portNumber)
      socket = s
      DebugTargetsCounterUsagesCollector.consoleConnect(project, true)
      status = OPEN
      out = s.getOutputStream()
      inp = InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)
    }
    catch (e: IOException) {
      // Only the first failure in a row is counted as a failed connect, while errorLogger is
      // called for every failure.
      if (status != FAILED) {
        DebugTargetsCounterUsagesCollector.consoleConnect(project, false)
      }
      status = FAILED
      errorLogger(e)
    }
  }

  override fun read(buf: CharArray, offset: Int, length: Int): Int {
    ensureConnected()
    // The loop ends when close or an exception moves status away from OPEN, and -1 then tells the
    // caller the stream has ended.
    while (status == OPEN) {
      try {
        if (socket?.isConnected == true) return inp!!.read(buf, offset, length)
      } catch (e: IOException) {
        status = FAILED
        errorLogger(e)
      }
    }
    return -1
  }


  override fun write(bytes: ByteArray) {
    ensureConnected()
    try {
      out?.write(bytes)
    } catch (e: IOException) {
      status = FAILED
      errorLogger(e)
    }
  }


  override fun write(string: String?) {
    // Null or empty strings send nothing and do not trigger a connect.
    if (!string.isNullOrEmpty()) write(string.toByteArray(StandardCharsets.US_ASCII))
  }


  override fun isConnected(): Boolean {
    return socket?.isConnected ?: false
  }


  override fun resize(termSize: TermSize) {
  }


  override fun waitFor(): Int {
    return 0
  }


  override fun ready(): Boolean {
    // Before the first connect there is no reader, so this returns false.
    return inp?.ready() ?: false
  }


  override fun getName(): String {
    return "127.0.0.1:$portNumber"
  }


  override fun close() {
    status = CLOSED
    socket?.close()
  }
}
