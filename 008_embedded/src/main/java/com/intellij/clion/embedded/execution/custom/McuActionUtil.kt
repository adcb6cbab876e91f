@file:JvmName("McuActionUtil")
package com.intellij.clion.embedded.execution.custom

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver

/** The GDB command that resets the target of a debug session, kept on its process handler. */
val RESET_COMMAND: Key<String> = Key.create("cidr.embedded.reset.command")

/** Gives the session of [handler] the reset [command] and adds the "Reset MCU" action to its tab. */
fun addResetMcuAction(actions: MutableList<in AnAction>, handler: ProcessHandler, command: String) {
  handler.putUserData(RESET_COMMAND, command)
  actions.add(ActionManager.getInstance().getAction(RESET_MCU_ACTION_ID) ?: ResetMcuAction())
}

const val RESET_MCU_ACTION_ID: String = "EmbeddedResetMcu"

/**
 * "Reset MCU": sends the reset command of the current debug session to its GDB (the target is stopped first).
 */
class ResetMcuAction : DumbAwareAction(EmbeddedBundle.messagePointer("action.reset.mcu.text"), ClionEmbeddedCoreIcons.ResetMcu) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = resetCommand(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val (process, command) = resetCommand(e) ?: return
    process.postCommand { driver -> (driver as GDBDriver).interruptAndExecuteConsole(command) }
  }

  private fun resetCommand(e: AnActionEvent): Pair<CidrDebugProcess, String>? {
    val project = e.project ?: return null
    val process = XDebuggerManager.getInstance(project).currentSession?.debugProcess as? CidrDebugProcess ?: return null
    val command = process.processHandler.getUserData(RESET_COMMAND)?.takeIf { it.isNotBlank() } ?: return null
    return process to command
  }
}
