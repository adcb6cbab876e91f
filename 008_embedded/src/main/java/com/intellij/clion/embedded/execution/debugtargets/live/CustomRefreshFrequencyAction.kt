/*
 * Lets the user enter a custom live-watch refresh period in milliseconds through a small popup,
 * and shows a check mark when no preset frequency action in the table's frequency group is
 * selected. The popup's text field is bound to the table's refreshIntervalMSec. The value is
 * written back only when the popup closes with OK, and the table's refreshing is then restarted
 * through stopStartRefreshing.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.panel
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

internal class CustomRefreshFrequencyAction(private val table: LiveWatchesTreeTable) :
  DumbAwareAction(EmbeddedBundle.messagePointer("livewatches.period.custom")) {
  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    // A custom period is in effect when none of the preset frequencies is selected
    val hasNoSelectedChild = table.frequencyGroup.getChildren(e).none {
      (it as? RefreshFrequencyAction)?.isSelected(e) ?: false
    }
    if (hasNoSelectedChild) {
      e.presentation.icon = AllIcons.Actions.Checked
      // The text is filled with the interval the table currently holds, for example 250 after the
      // user entered 250.
      e.presentation.text = EmbeddedBundle.message("livewatches.period.custom.set", table.refreshIntervalMSec)
    }
    else {
      // Clearing the icon removes the check mark once a preset is chosen again; the text keeps
      // whatever it was last set to.
      e.presentation.icon = null
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The getter and setter go straight to the table, so the field starts with the current
    // interval and apply() stores into it.
    val refreshPeriod = MutableProperty({ table.refreshIntervalMSec }, { table.refreshIntervalMSec = it })
    // Declared lateinit because the Enter handler refers to the popup before it is built; that
    // handler can only run after the builder below has assigned it.
    lateinit var popup: JBPopup
    val popupPanel = panel {
      indent {
        row {
          // The field's accepted range is 1 to 100000 milliseconds.
          intTextField(1..100_000)
            .bindIntText(refreshPeriod)
            .focused()
            .align(AlignX.FILL)
            .gap(RightGap.SMALL)
            .applyToComponent {
              UiUtils.addKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)) {
                // Pressing Enter closes the popup as OK, which runs the OK handler below.
                popup.closeOk(null)
              }
            }
          label(EmbeddedBundle.message("label.msec"))
        }
      }
    }

    popup = JBPopupFactory.getInstance()
      .createComponentPopupBuilder(popupPanel, null)
      .setFocusable(true)
      .setRequestFocus(true)
      .setTitle(EmbeddedBundle.message("popup.title.update.period"))
      .setCancelOnClickOutside(true)
      .setCancelOnOtherWindowOpen(true)
      .setCancelOnWindowDeactivation(true)
      .setMovable(true)
      .setOkHandler {
        // Copies the field into refreshIntervalMSec; closing by clicking outside, opening another
        // window or losing focus cancels instead, so the old period stays.
        popupPanel.apply()
        // The argument is true only while the table holds a scheduled refresh.
        table.stopStartRefreshing(table.schedule.get() != null)
      }
      .setShowBorder(true)
      .createPopup()
    popup.show(JBPopupFactory.getInstance().guessBestPopupLocation(e.dataContext))
  }
}
