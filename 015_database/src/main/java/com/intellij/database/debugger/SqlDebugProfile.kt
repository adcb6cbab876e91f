package com.intellij.database.debugger

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.util.registry.Registry
import javax.swing.Icon

/** Whether SQL debugging is on (the registry's switch); off, no data source offers a debugger. */
fun sqlDebuggerIsEnabled(): Boolean = Registry.`is`("database.debugger.enabled")

/** The profile of a debug session of a console's statements, shown under the console's title; its runner does the work. */
class SqlDebugProfile(private val title: String, private val icon: Icon?) : RunProfile {
  override fun getName(): String = title

  override fun getIcon(): Icon? = icon

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState =
    RunProfileState { _, _ -> null }
}
