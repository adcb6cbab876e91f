/*
 * Data keys under which the embedded debugger content provider publishes a debug target's id and
 * process handler.
 */
@file:JvmName("DebugTargetDebuggerActionsKt")

package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.actionSystem.DataKey

val DEBUG_TARGET_ID: DataKey<String> = DataKey.create("DebugTargetId")
val DEBUG_TARGET_PROCESS_HANDLER: DataKey<ProcessHandler> = DataKey.create("DebugTargetProcessHandler")
