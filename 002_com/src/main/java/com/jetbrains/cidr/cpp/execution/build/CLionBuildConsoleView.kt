/*
 * Console view for build output whose own toolbar actions start with a stop-build action.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.ArrayUtil

internal class CLionBuildConsoleView(project: Project, searchScope: GlobalSearchScope, viewer: Boolean,
                                     usePredefinedMessageFilter: Boolean) : ConsoleViewImpl(project, searchScope, viewer,
                                                                                            usePredefinedMessageFilter) {
  override fun createConsoleActions(): Array<AnAction> {
    val actions = arrayOf<AnAction>(CLionBuildUtil.StopBuildAction(this), Separator.create())
    // mergeArrays keeps order, so stop and a separator come before the base console actions, at
    // the top of the builder's vertical toolbar.
    return ArrayUtil.mergeArrays(actions, super.createConsoleActions())
  }
}
