/*
 * Builds the project's RTOS settings page, with an enable checkbox, a combo box of RTOS types and
 * a three-state threads checkbox, all bound to the settings state object for the project. The type
 * and threads controls are enabled only while the enable checkbox is ticked. On apply, the panel
 * writes edits into that state, and the resulting enabled flag and type are then logged through
 * RtosUsagesCollector.
 */
package com.intellij.clion.embedded.execution.rtos

import com.intellij.clion.embedded.EmbeddedBundle.message
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import com.intellij.util.ThreeState
import com.intellij.util.ui.ThreeStateCheckBox
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

class RtosSettingsConfigurable(val project: Project) : BoundConfigurable(
  message("configurable.RtosSettingsConfigurable.display.name"),
  "settings.rtos.enable"
) {

  /**
   * Fetched once when the page is built, and every binding reads and writes this object, so apply
   * can log it directly after the UI has been copied in.
   */
  val state = RtosSettings.getState(project)

  override fun apply() {
    // Must run before logging so that the event carries the values the user just applied, not the
    // previous ones.
    super.apply()
    RtosUsagesCollector.RTOS_SETTINGS_CHANGED.log(project, state.isRtosEnabled, state.rtosType)
  }

  override fun createPanel(): DialogPanel = panel {
    // Declared lateinit because it is assigned inside the first row but read by enabledIf in both
    // rows.
    lateinit var rtosEnabled: Cell<JBCheckBox>
    row {
      rtosEnabled = checkBox(message("rtos.panel.selector.label"))
        .comment(message("rtos.panel.selector.hint"))
        .bindSelected(state::isRtosEnabled)
      // bindItem takes a nullable property, so the type property is wrapped with
      // toNullableProperty.
      comboBox(RtosType.entries, RtosTypeListCellRenderer())
        .bindItem(state::rtosType.toNullableProperty())
        .enabledIf(rtosEnabled.selected)
    }
    row {
      // The two converter functions translate between the checkbox's own state enum and
      // ThreeState, mapping DONT_CARE to UNSURE and back.
      threeStateCheckBox(message("rtos.panel.threads.label"))
        .bind(::threeStateComponentGet, ::threeStateComponentSet, state::threadsEnabled.toMutableProperty())
        .enabledIf(rtosEnabled.selected)
        .comment(message("rtos.panel.threads.hint"))
    }
  }

  /**
   * Delegates to DefaultListCellRenderer, which shows each RtosType by its toString text.
   */
  private class RtosTypeListCellRenderer : ListCellRenderer<RtosType> {

    private val delegate = DefaultListCellRenderer()

    override fun getListCellRendererComponent(
      list: JList<out RtosType>?,
      value: RtosType?,
      index: Int,
      isSelected: Boolean,
      cellHasFocus: Boolean
    ): Component? = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)

  }

  /**
   * The when is exhaustive over the checkbox states, so adding a state constant without a branch
   * fails to compile.
   */
  private fun threeStateComponentGet(threeStateCheckbox: ThreeStateCheckBox): ThreeState {
    return when (threeStateCheckbox.state) {
      ThreeStateCheckBox.State.SELECTED -> ThreeState.YES
      ThreeStateCheckBox.State.NOT_SELECTED -> ThreeState.NO
      ThreeStateCheckBox.State.DONT_CARE -> ThreeState.UNSURE
    }
  }

  private fun threeStateComponentSet(threeStateCheckbox: ThreeStateCheckBox, value: ThreeState) {
    val state = when (value) {
      ThreeState.YES -> ThreeStateCheckBox.State.SELECTED
      ThreeState.NO -> ThreeStateCheckBox.State.NOT_SELECTED
      ThreeState.UNSURE -> ThreeStateCheckBox.State.DONT_CARE
    }
    threeStateCheckbox.state = state
  }
}
