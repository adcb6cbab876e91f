/*
 * Adds an entry to the run-configuration chooser popup that creates and runs a new core-dump
 * configuration with the given project, executor and context. The entry wraps no value and has no
 * icon, and it is offered for every executor, including null.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.execution.Executor
import com.intellij.execution.actions.ChooseRunConfigurationPopup
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CLionExecutionBundle

import javax.swing.Icon

internal class OpenNewCoreDumpWrapper : ChooseRunConfigurationPopup.ItemWrapper<Void?>(null) {
  override fun getIcon(): Icon? = null
  override fun getText(): String = CLionExecutionBundle.message("coredump.new")

  override fun perform(project: Project, executor: Executor, context: DataContext) {
    createAndRunNewCoreDumpConfiguration(project, executor, context)
  }

  override fun available(executor: Executor?): Boolean = true
}
