/*
 * Builds and shows a popup of runners for opening a database console for the selected elements.
 * show gets the runners from getRunners, which branches on the list size: exactly one element
 * yields that data source's console sub-runners plus its running console files, while any other
 * size yields one runner per distinct data source. The runners built in one call share a single
 * BiConsumer from getConsumerForOpenedFile, which maps the chosen file to the data source and
 * opens it. OpenConsoleStep draws a labelled separator where top-priority entries give way to
 * normal ones.
 */
package com.intellij.database.actions.util

import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.PriorityAction.Priority
import com.intellij.database.DatabaseBundle
import com.intellij.database.console.DatabaseRunners
import com.intellij.database.console.JdbcConsoleProvider
import com.intellij.database.console.RunnerListPopupStep
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.intentions.ChooseRunnersListPopup
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasNamespace
import com.intellij.database.psi.DbElement
import com.intellij.database.script.PersistenceConsoleProvider.Runner
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbUIUtil
import com.intellij.database.vfs.DbVFSUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.JBIterable
import java.util.function.BiConsumer

object OpenConsolePresenter {
  fun show(e: AnActionEvent, namespaces: List<DbElement>) {
    val project = e.project ?: return
    val runners = getRunners(project, namespaces)
    // OpenConsoleStep compares each entry only with the one before it, so its separator depends on
    // the order produced here.
    val step: RunnerListPopupStep = OpenConsoleStep(RunnerListPopupStep.sortRunners(runners))
    val popup: ChooseRunnersListPopup = ChooseRunnersListPopup(e.project, step)
    DbUIUtil.showPopup(popup, e.getData(CommonDataKeys.EDITOR), e)
  }

  private fun getRunners(project: Project, namespaces: List<DbElement>): List<Runner> {
    // single() yields the element only when there is exactly one
    val single = JBIterable.from(namespaces).single()
    val consumer = getConsumerForOpenedFile(project)
    return when {
      // An empty list also takes the else branch, because single() is null, and gives an empty
      // runner list.
      single != null -> getRunnerForSingleNamespace(project, single, consumer)
      else -> getRunnersForMultipleNamespaces(namespaces, consumer)
    }
  }

  private fun getActiveRunners(project: Project, namespaces: List<DbElement>): List<Runner> {
    val single = JBIterable.from(namespaces).single() ?: return emptyList()
    // Only one element gets past the single() check above, so this set holds just that element's
    // data source id.
    val allowedIds = namespaces
      .map { it.dataSource?.uniqueId }
      .toSet()

    val consumer = getConsumerForOpenedFile(project)
    // A running console whose file equals this one is labelled as the default console.
    val default = DatabaseEditorHelper.findExistingConsoleVirtualFile(single.dataSource as DasDataSource)

    return JdbcConsoleProvider.getRunningConsoles(project)
      .mapNotNull { console ->
        when {
          console.dataSource.uniqueId !in allowedIds -> null
          // Running consoles whose file is not a console file are dropped.
          !DbVFSUtils.isConsoleFile(console.virtualFile) -> null
          else -> {
            val secondaryText = if (console.virtualFile == default) DatabaseBundle.message("action.Jdbc.OpenConsole.default.console") else null
            // Choosing this entry reopens the running console's own file through the shared
            // consumer.
            DatabaseRunners.createConsoleRunner(console, secondaryText) { consumer.accept(single, console.virtualFile) }
          }
        }
      }
  }

  private fun getRunnerForSingleNamespace(
    project: Project,
    namespace: DbElement,
    consumer: BiConsumer<DbElement, VirtualFile?>
  ): List<Runner> {
    val runners = DatabaseRunners.createDataSourceConsolesRunner(
      namespace.dataSource
    ) { file -> consumer.accept(namespace, file) }.subRunners
    // The runners for new consoles come first, and the already running consoles are appended after
    // them.
    return runners + getActiveRunners(project, listOf(namespace))
  }

  private fun getRunnersForMultipleNamespaces(namespaces: List<DbElement>, consumer: BiConsumer<DbElement, VirtualFile?>): List<Runner> {
    // Elements sharing a data source collapse to the first one, so [a.s1, a.s2, b.s1] gives two
    // runners, for a.s1 and b.s1.
    return JBIterable.from(namespaces)
      .unique { obj -> obj.dataSource }
      .map { createRunnerForElement(consumer, it) }
      .toList()
  }

  private fun getConsumerForOpenedFile(project: Project): BiConsumer<DbElement, VirtualFile?> {
    return BiConsumer { element: DbElement, file: VirtualFile? ->
      if (file == null) return@BiConsumer
      // The file is mapped to the data source, or to its local form, before the console is opened
      // for it.
      DataSourcePerFileMappingsImpl.setDataSourcePerFileMapping(
        project, file, DbImplUtilCore.getMaybeLocalDataSource(element.dataSource as DasDataSource)
      )
      // Elements that are not namespaces open the console with a null namespace.
      val namespace: DasNamespace? = element as? DasNamespace
      DatabaseEditorHelper.openConsoleForFile(project, element.dataSource as DasDataSource, namespace, file)
    }
  }

  private fun createRunnerForElement(
    consumer: BiConsumer<DbElement, VirtualFile?>,
    dbElement: DbElement
  ): Runner {
    return DatabaseRunners.createDataSourceConsolesRunner(dbElement.dataSource) { file: VirtualFile? ->
      consumer.accept(
        dbElement, file
      )
    }
  }

  private class OpenConsoleStep(runners: List<Runner>) : RunnerListPopupStep(null, runners) {
    override fun getSeparatorAbove(value: Runner): ListSeparator? {
      val values = getValues()
      val index = values.indexOf(value)
      // The first entry has no predecessor. A value that is not in the list gets index -1 and also
      // has none.
      val prev = if (index > 0) values[index - 1] else null
      // Entries that do not implement PriorityAction count as NORMAL.
      val priority = if (value is PriorityAction) value.getPriority() else Priority.NORMAL
      val prevPriority = when (prev) {
        // With no predecessor, prevPriority equals the entry's own priority, so the first entry
        // never gets this separator.
        null -> priority
        is PriorityAction -> prev.getPriority()
        else -> Priority.NORMAL
      }
      // top-priority entries come first; mark where the normal ones begin
      if (prevPriority == Priority.TOP && priority == Priority.NORMAL) {
        return ListSeparator(DatabaseBundle.message("action.Jdbc.OpenConsole.recent.consoles"))
      }
      return super.getSeparatorAbove(value)
    }
  }
}
