/*
 * Describes what a template view should show: a list of templates with an optional version, a
 * custom component with a message, or a not-ready state.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.database.cloud.jba.DataSourceTemplate
import com.intellij.openapi.util.NlsSafe
import javax.swing.JComponent

internal sealed class FacadeActions {
  internal class ShowTemplates(val templates: List<DataSourceTemplate<*>>, val version: String?) : FacadeActions()
  internal class ShowCustomComponent(val component: JComponent, @NlsSafe val message: String) : FacadeActions()
  internal object TemplatesNotReady : FacadeActions()
}
