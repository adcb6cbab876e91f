package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

/**
 * The console of an external tool run by a custom build target.
 */
class CLionExternalToolConsoleView(project: Project, scope: GlobalSearchScope, viewer: Boolean, usePredefinedMessageFilter: Boolean)
  : ConsoleViewImpl(project, scope, viewer, usePredefinedMessageFilter)
