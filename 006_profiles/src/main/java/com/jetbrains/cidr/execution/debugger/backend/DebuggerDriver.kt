package com.jetbrains.cidr.execution.debugger.backend

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.execution.Installer
import com.jetbrains.cidr.execution.debugger.memory.Address
import com.jetbrains.cidr.execution.debugger.memory.AddressRange
import java.io.File

/**
 * Drives one debugger process for a debug session: starts it with the command line its [DebuggerDriverConfiguration] makes,
 * loads the target (a program to launch, a process to attach to, a core dump, a remote target), and runs the session's
 * requests (breakpoints, stepping, threads, frames, variables, evaluation). The debugger's events go to the [Handler]
 * on the driver's reader thread; requests block until the debugger answers, so they run on the session's command thread.
 */
abstract class DebuggerDriver(protected val handler: Handler) {
  /** Hears what the debugger reports; what a handler does not override it ignores. */
  interface Handler {
    /** Output of the debugged program. */
    fun handleTargetOutput(text: String, outputType: Key<*>) {}

    /** Output of the debugger itself (its console and log). */
    fun handleDebuggerOutput(text: String, outputType: Key<*>) {}

    fun handleRunning() {}

    fun handleBreakpoint(stopPlace: StopPlace, breakpointNumber: Int) {}

    /** A step or a "run to" ended. */
    fun handleSteppedOrReached(stopPlace: StopPlace) {}

    fun handleSignal(stopPlace: StopPlace, signal: String, meaning: String) {}

    fun handleInterrupted(stopPlace: StopPlace) {}

    /** The debugged program ended with this exit code. */
    fun handleExited(exitCode: Int) {}

    /** The debugger process ended. */
    fun handleDebuggerExited(exitCode: Int) {}
  }

  /** A loaded target: what starts it, and how the session lets it go at its end. */
  abstract inner class Inferior {
    /** The driver that loaded the target. */
    val driver: DebuggerDriver get() = this@DebuggerDriver

    /** Starts (or lets go on) the target; the process id, or -1 when there is none. */
    @Throws(ExecutionException::class)
    abstract fun startNow(): Long

    @Throws(ExecutionException::class)
    open fun detachNow() {
    }

    @Throws(ExecutionException::class)
    open fun destroyNow() {
    }
  }

  /** A path prefix in the debugged program's files ([from]) and where those files are here ([to]). */
  data class PathMapping(val from: String, val to: String)

  /** Where the program stopped: the thread and its top frame (and the value a finished function returned). */
  data class StopPlace(val thread: LLThread, val frame: LLFrame, val returnValue: LLValue? = null)

  /** The process of the debugger; it ends with the session. */
  abstract val processHandler: ProcessHandler

  /** Starts the debugger process and waits until it accepts requests. */
  @Throws(ExecutionException::class)
  abstract fun start()

  /** Loads the program of the installer's command line (its arguments, environment and folder) to be run. */
  @Throws(ExecutionException::class)
  abstract fun loadForLaunch(installer: Installer, architectureId: String?): Inferior

  @Throws(ExecutionException::class)
  abstract fun loadForAttach(pid: Int): Inferior

  @Throws(ExecutionException::class)
  abstract fun loadCoreDump(coreFile: File, symbolFile: File?, sysroot: File?, pathMappings: List<PathMapping>): Inferior

  /** Sets a breakpoint on a line (1-based) of a file. */
  @Throws(ExecutionException::class)
  abstract fun addLineBreakpoint(path: String, line: Int, condition: String?): LLBreakpoint

  /** Sets a breakpoint on entry to a function, by its name; a driver that has none refuses. */
  @Throws(ExecutionException::class)
  open fun addFunctionBreakpoint(name: String, condition: String?): LLBreakpoint =
    throw DebuggerCommandException("This debugger sets no function breakpoints")

  @Throws(ExecutionException::class)
  abstract fun removeBreakpoint(number: Int)

  @Throws(ExecutionException::class)
  abstract fun resume()

  @Throws(ExecutionException::class)
  abstract fun stepOver()

  @Throws(ExecutionException::class)
  abstract fun stepInto()

  @Throws(ExecutionException::class)
  abstract fun stepOut()

  /** Stops the running program; false when it could not be asked to. */
  @Throws(ExecutionException::class)
  abstract fun interrupt(): Boolean

  @Throws(ExecutionException::class)
  abstract fun getThreads(): List<LLThread>

  /** The frames of a thread, from [from] on, at most [count]. */
  @Throws(ExecutionException::class)
  abstract fun getFrames(threadId: Long, from: Int, count: Int): List<LLFrame>

  /** The arguments and locals of a frame. */
  @Throws(ExecutionException::class)
  abstract fun getVariables(threadId: Long, frameIndex: Int): List<LLValue>

  @Throws(ExecutionException::class)
  abstract fun evaluate(threadId: Long, frameIndex: Int, expression: String): LLValue

  /** The members of a value (of a struct, array, pointer). */
  @Throws(ExecutionException::class)
  abstract fun getChildren(threadId: Long, frameIndex: Int, value: LLValue): List<LLValue>

  /** Runs a command of the debugger's own console; its output. */
  @Throws(ExecutionException::class)
  abstract fun executeConsoleCommand(command: String): String

  /** Reads the target's memory in the range; the pieces that could be read. */
  @Throws(ExecutionException::class)
  open fun dumpMemory(range: AddressRange): List<LLMemoryHunk> = throw DebuggerCommandException("Memory reads are not supported")

  /** Writes the bytes into the target's memory at the address. */
  @Throws(ExecutionException::class)
  open fun writeMemory(address: Address, bytes: ByteArray): Unit = throw DebuggerCommandException("Memory writes are not supported")

  /** Ends the debugger (and with it a program it launched). */
  @Throws(ExecutionException::class)
  abstract fun terminate()

  companion object {
    /** The text as a quoted C string, as the debuggers' commands take file names and expressions. */
    @JvmStatic
    fun stringify(text: String): String = buildString {
      append('"')
      for (c in text) when (c) {
        '"' -> append("\\\"")
        '\\' -> append("\\\\")
        '\n' -> append("\\n")
        '\t' -> append("\\t")
        '\r' -> append("\\r")
        else -> append(c)
      }
      append('"')
    }

    /** Undoes the C escapes of a string (without its quotes). */
    @JvmStatic
    fun unescapeString(text: String): String = buildString {
      var i = 0
      while (i < text.length) {
        val c = text[i++]
        if (c != '\\' || i >= text.length) {
          append(c)
          continue
        }
        when (val e = text[i++]) {
          'n' -> append('\n')
          't' -> append('\t')
          'r' -> append('\r')
          '0' -> append('\u0000')
          else -> append(e)
        }
      }
    }
  }
}

/** A thread of the debugged program. */
data class LLThread(val id: Long, val tid: Long?, val name: String?, val state: String?, val targetId: String?) {
  val displayName: String get() = listOfNotNull("Thread $id", targetId, name?.let { "\"$it\"" }).joinToString(" ")
}

/** A frame: its index in its thread's stack, its function and source place ([line] 0-based; -1 without a source). */
data class LLFrame(
  val index: Int,
  val function: String,
  val file: String?,
  val fullPath: String?,
  val line: Int,
  val programCounter: Long? = null,
  val module: String? = null,
) {
  /** A frame at an address; whether the code is optimized, has symbols, and its language are not kept here. */
  constructor(index: Int, function: String, file: String?, fullPath: String?, line: Int, programCounter: Address, module: String?,
              optimized: Boolean, hasSymbols: Boolean, language: String?)
    : this(index, function, file, fullPath, line, programCounter.unsignedLongValue, module)
}

/** A value: a variable, a member or an evaluated expression ([expression] evaluates to it in its frame). */
data class LLValue(val name: String, val type: String?, val value: String?, val hasChildren: Boolean, val expression: String)

/** A breakpoint set in the debugger: its number, and the place it was resolved to ([line] 1-based), if any. */
data class LLBreakpoint(val number: Int, val path: String?, val line: Int?, val isResolved: Boolean)

/** A request the debugger refused, with its message. */
class DebuggerCommandException(message: String) : ExecutionException(message)
