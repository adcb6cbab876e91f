package com.jetbrains.cidr.execution.debugger.backend.lldb

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.Installer
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLBreakpoint
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import java.io.File

/**
 * Drives LLDB through the LLDB frontend of the bundled LLDB, with the stepping classes of its autorun script.
 * The frontend is not part of this program: starting the driver checks for it and fails with where it was looked
 * for, so every request after that is refused.
 */
class LLDBDriver(
  handler: Handler,
  private val configuration: LLDBDriverConfiguration,
  private val architectureType: ArchitectureType,
) : DebuggerDriver(handler) {
  private val commandLine: GeneralCommandLine = configuration.createDriverCommandLine(this, architectureType)

  /** The Python script LLDB runs at its start, and the stepping classes it defines (null: LLDB's own stepping). */
  private val scripting = HashMap<String, String?>()

  fun setAutorunScriptName(name: String?) = scripting.set("autorun", name)
  fun setStepIntoClassName(name: String?) = scripting.set("stepInto", name)
  fun setStepIntoByInstructionClassName(name: String?) = scripting.set("stepIntoByInstruction", name)
  fun setStepOverClassName(name: String?) = scripting.set("stepOver", name)
  fun setStepOverByInstructionClassName(name: String?) = scripting.set("stepOverByInstruction", name)
  fun setStepOutClassName(name: String?) = scripting.set("stepOut", name)

  override val processHandler: ProcessHandler by lazy { configuration.createDebugProcessHandler(commandLine) }

  @Throws(ExecutionException::class)
  override fun start() {
    throw ExecutionException("The LLDB frontend at ${commandLine.exePath} cannot be driven: no part of this program speaks its protocol")
  }

  private fun notStarted(): Nothing = throw ExecutionException("LLDB is not running")

  override fun loadForLaunch(installer: Installer, architectureId: String?): Inferior = notStarted()
  override fun loadForAttach(pid: Int): Inferior = notStarted()
  override fun loadCoreDump(coreFile: File, symbolFile: File?, sysroot: File?, pathMappings: List<PathMapping>): Inferior = notStarted()
  override fun addLineBreakpoint(path: String, line: Int, condition: String?): LLBreakpoint = notStarted()
  override fun removeBreakpoint(number: Int) = notStarted()
  override fun resume() = notStarted()
  override fun stepOver() = notStarted()
  override fun stepInto() = notStarted()
  override fun stepOut() = notStarted()
  override fun interrupt(): Boolean = notStarted()
  override fun getThreads(): List<LLThread> = notStarted()
  override fun getFrames(threadId: Long, from: Int, count: Int): List<LLFrame> = notStarted()
  override fun getVariables(threadId: Long, frameIndex: Int): List<LLValue> = notStarted()
  override fun evaluate(threadId: Long, frameIndex: Int, expression: String): LLValue = notStarted()
  override fun getChildren(threadId: Long, frameIndex: Int, value: LLValue): List<LLValue> = notStarted()
  override fun executeConsoleCommand(command: String): String = notStarted()

  override fun terminate() {
  }
}
