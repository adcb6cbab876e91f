/*
 * Builds a context-menu group of SQL live templates for one database object, either the table
 * behind a data grid or the single selected tree element. getChildren finds that element, picks a
 * template context for its DBMS, and keeps the "SQL" group templates that are enabled there and
 * use a DbContextMacroBase macro. Each template becomes an action. When run, the action finds or
 * opens an editor, moves the caret to the end, attaches the element to the editor and starts the
 * template.
 */
package com.intellij.database.actions

import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.MacroCallNode
import com.intellij.codeInsight.template.impl.TemplateContextTypes
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.database.Dbms
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.liveTemplates.macros.DbContextMacroBase
import com.intellij.database.psi.DbElement
import com.intellij.database.settings.DatabaseSettings
import com.intellij.database.view.selectedDbElements
import com.intellij.database.view.selectedTreeNodeRanks
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil

import java.lang.ref.SoftReference

internal class DbContextTemplateGroup : ActionGroup(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val ranks = e.dataContext.selectedTreeNodeRanks
    // Shown only when the selection has exactly one rank and that rank is TL_ELEMENT, so a mixed
    // selection hides the whole group.
    e.presentation.isEnabledAndVisible = ranks.size == 1 && ranks.contains(DvTreeNodeRank.TL_ELEMENT)
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // Any step that resolves to nothing gives an empty group rather than a lone separator.
    if (e == null) return EMPTY_ARRAY
    val element = getTargetObject(e) ?: return EMPTY_ARRAY
    val dbms = element.dbms
    val contextType = getContextType(dbms) ?: return EMPTY_ARRAY
    val templates = getApplicableTemplates(contextType)
    if (templates.isEmpty()) return EMPTY_ARRAY

    // Index 0 holds the separator, so three templates give an array of four, with template i at
    // index i + 1.
    return Array(templates.size + 1) {
      if (it == 0) Separator.getInstance()
      else DbContextTemplateAction(templates[it - 1])
    }
  }

  private class DbContextTemplateAction(private val template: TemplateImpl) : DumbAwareAction() {
    override fun update(e: AnActionEvent) {
      // A template with no description gets an empty label.
      e.presentation.text = StringUtil.capitalize(template.description ?: "")
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun actionPerformed(e: AnActionEvent) {
      // The target is resolved again from the action's own event, so it may differ from the one
      // used to build the menu.
      val element = getTargetObject(e) ?: return
      val project = element.project

      // The console-target setting decides whether an existing editor is preferred over a new one.
      val preferExisting = DatabaseSettings.getSettings().contextTemplateTarget == DatabaseSettings.ContextTemplateTarget.APPEND_TO_EXISTING_CONSOLE
      val editor = DbActionUtils.findOrCreateEditor(element, preferExisting) ?: return

      DbActionUtils.moveCaretToEnd(editor)
      // The element is attached before startTemplate, under the key of the DbContextMacroBase
      // macros these templates were filtered for. The SoftReference lets the element be collected
      // even while the editor lives.
      editor.putUserData(DbContextMacroBase.DB_CONTEXT_KEY, SoftReference(element))

      val listener = DbContextTemplateGroupDbContextTemplateActionActionPerformedListenerClosure(editor)
      TemplateManager.getInstance(project).startTemplate(editor, template, listener)
    }

    @NlsSafe
    private fun getPresentableText(template: TemplateImpl): String = template.string
  }

  companion object {
    private fun getApplicableTemplates(contextType: TemplateContextType): List<TemplateImpl> {
      // Only a group named exactly "SQL" is searched, and if there is none the menu stays empty.
      val group = TemplateSettings.getInstance().templateGroups.find { it.name == "SQL" } ?: return emptyList()
      return group.elements.filter { template ->
        template.variables.any { variable -> (variable.expression as? MacroCallNode)?.macro is DbContextMacroBase } &&
        template.templateContext.isEnabled(contextType)
      }
    }

    // Prefers the DBMS-specific SQL context, falling back to the generic one
    private fun getContextType(dbms: Dbms): TemplateContextType? {
      val allTemplates = TemplateContextTypes.getAllContextTypes()
      // The result is null only when neither id is registered, and that empties the group.
      return allTemplates.find { it.contextId == "SQL_QUERY_" + dbms.getName() } ?: allTemplates.find { it.contextId == "SQL_QUERY" }
    }

    private fun getTargetObject(e: AnActionEvent): DbElement? {
      // A data grid's table takes precedence over the tree selection. The selection is used only
      // when it holds exactly one DbElement; otherwise the result is null.
      val table = GridUtil.getDataGrid(e.dataContext)?.let(DataGridUtil::getDatabaseTable)
      if (table is DbElement) return table
      return e.dataContext.selectedDbElements.singleOrNull()
    }
  }
}
