/*
 * Builds a "copy from" link label. Clicking it pops up, under the label, the project's local data
 * sources that pass the given condition, and the chosen one goes to the processor. When no source
 * passes, the popup lists only the caller's empty text. Choosing that row calls nothing, since
 * that popup has no item-chosen callback. Candidates are gathered freshly on every click by
 * findAvailableDataSources.
 */
package com.intellij.database.dataSource

import com.intellij.database.DatabaseBundle
import com.intellij.database.psi.DbPsiFacade
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Condition
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.labels.LinkListener
import com.intellij.util.Consumer
import com.intellij.util.ui.JBUI
import javax.swing.JList
import org.jetbrains.annotations.Nls

object DataSourceCopyFromLabel {
  @JvmStatic
  fun create(project: Project, condition: Condition<LocalDataSource>, processor: Consumer<in LocalDataSource>, @Nls emptyText: String): LinkLabel<*> =
    LinkLabel(DatabaseBundle.message("ssl.copy.from"), null, object : LinkListener<Void?> {
      override fun linkSelected(src: LinkLabel<Void?>, data: Void?) {
        val sources = findAvailableDataSources(project, condition)
        // The empty case still opens a popup, so a click always gives visible feedback.
        if (sources.isEmpty()) {
          JBPopupFactory.getInstance().createPopupChooserBuilder(listOf(emptyText))
            .setRenderer(object : ColoredListCellRenderer<String?>() {
              override fun customizeCellRenderer(list: JList<out String?>,
                                                 value: String?,
                                                 index: Int,
                                                 selected: Boolean,
                                                 hasFocus: Boolean) {
                border = JBUI.Borders.empty(2, 4)
                // A null row renders as empty text rather than failing.
                append(value ?: "", SimpleTextAttributes.REGULAR_ATTRIBUTES, true)
              }
            })
            .setRequestFocus(true)
            .createPopup()
            .showUnderneathOf(src)
          return
        }
        JBPopupFactory.getInstance().createPopupChooserBuilder(sources)
          .setRenderer(object : ColoredListCellRenderer<LocalDataSource?>() {
            override fun customizeCellRenderer(list: JList<out LocalDataSource?>,
                                               value: LocalDataSource?,
                                               index: Int,
                                               selected: Boolean,
                                               hasFocus: Boolean) {
              border = JBUI.Borders.empty(2, 4)
              // Each row shows the source's base icon and its name, with an empty string when the
              // name is null.
              icon = value?.baseIcon
              var name = value?.name
              if (name == null) name = ""
              append(name, SimpleTextAttributes.REGULAR_ATTRIBUTES, true)
            }
          })
          .setRequestFocus(true)
          .setItemChosenCallback { source ->
            source?.let { processor.consume(source) }
          }.createPopup()
          .showUnderneathOf(src)
      }
    })

  private fun findAvailableDataSources(project: Project, condition: Condition<LocalDataSource>): List<LocalDataSource> =
    DbPsiFacade.getInstance(project).dataSources
      .asSequence()
      .mapNotNull { it.delegate as? LocalDataSource }
      .filter { condition.value(it) }
      .sortedBy { it.name }
      .toList()
}
