/*
 * Adds a new template as a coroutine block, but only when the tab reports no problems for it; if
 * showProblems returns true, the add is skipped.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.database.cloud.jba.DataSourceTemplate
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope

internal class ConnectionTemplatesSideTabNewTemplateAdder(
  private val tab: ConnectionTemplatesSideTab,
  private val template: DataSourceTemplate<*>,
  private val component: JComponent?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    if (!tab.showProblems(template, component)) {
      tab.addNewTemplateImpl(template)
    }
  }
}
