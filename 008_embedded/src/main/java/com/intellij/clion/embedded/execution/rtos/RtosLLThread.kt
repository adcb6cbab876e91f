package com.intellij.clion.embedded.execution.rtos

import com.intellij.clion.embedded.execution.rtos.freertos.to32BitString
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.memory.Address

/**
 * A thread that is an RTOS task: GDB's thread [id] for the task that runs; the task's number, state and name; its
 * saved stack top and the address it goes on at ([programCounter], where it is known).
 */
fun RtosLLThread(id: Long, taskId: Long, state: String, name: String, stackTop: Address, programCounter: Long?): LLThread =
  LLThread(id, taskId, name, state, listOfNotNull("task $taskId", state, "sp ${stackTop.to32BitString()}",
                                                    programCounter?.let { "pc 0x%08X".format(it) }).joinToString(", "))
