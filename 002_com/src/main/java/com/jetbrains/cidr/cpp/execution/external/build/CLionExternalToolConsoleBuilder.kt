package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.execution.filters.TextConsoleBuilderImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.cpp.CLionKeys
import com.jetbrains.cidr.cpp.asDataKey

/**
 * Builds the console of an external tool; the console takes from the data context of the build whether it links file
 * places, and with which toolchain.
 */
class CLionExternalToolConsoleBuilder(project: Project, scope: GlobalSearchScope) : TextConsoleBuilderImpl(project, scope) {
  var dataContext: DataContext = DataContext.EMPTY_CONTEXT

  override fun createConsole(): ConsoleView {
    val console = CLionExternalToolConsoleView(project, scope, isViewer, isUsePredefinedMessageFilter)
    console.putUserData(CLionKeys.CIDR_PATH_CONSOLE_FILTER_ENABLED, dataContext.getData(CLionKeys.CIDR_PATH_CONSOLE_FILTER_ENABLED.asDataKey))
    console.putUserData(CLionKeys.CLION_TOOLCHAIN_NAME, dataContext.getData(CLionKeys.CLION_TOOLCHAIN_NAME.asDataKey))
    return console
  }
}
