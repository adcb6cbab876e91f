/*
 * Builds a settings page that lists custom build targets on the left and shows the selected
 * target's editor on the right. The list model holds one CLionExternalTargetConfigurable per
 * target: reset refills it from CLionExternalBuildManager, the add and remove buttons change it,
 * and a selection change swaps that configurable's component into the detail panel. apply applies
 * each target configurable first, then stores their edited targets back in the manager in list
 * order. findParentConfigurable lets nested components find their target configurable through a
 * Swing client property.
 */
package com.jetbrains.cidr.cpp.execution.external.build.ui

import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.ui.ComponentUtil
import com.intellij.ui.components.JBList
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildManager
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildTarget
import java.awt.BorderLayout
import java.awt.Component
import java.util.UUID
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane

internal val ADD_SHORTCUT: ShortcutSet = CommonShortcuts.getNewForDialogs()

/**
 * Client-property key; findParentConfigurable only recognises a panel marked under this exact
 * string.
 */
private const val CLION_EXTERNAL_TARGET_CONFIGURABLE: String = "CLionExternalTargetConfigurable"

internal fun findParentConfigurable(component: JComponent): CLionExternalTargetConfigurable? {
  // Searches component's parent chain for a JComponent holding the key, then returns that value;
  // the result is null if no such parent exists or the value is not a
  // CLionExternalTargetConfigurable.
  val panel = ComponentUtil.findParentByCondition(component) {
    (it as? JComponent)?.getClientProperty(CLION_EXTERNAL_TARGET_CONFIGURABLE) != null
  }

  return (panel as? JComponent)?.getClientProperty(CLION_EXTERNAL_TARGET_CONFIGURABLE) as? CLionExternalTargetConfigurable
}

/**
 * The "Custom Build Targets" settings page: the project's custom build targets in a list, each edited by its
 * [CLionExternalTargetConfigurable] beside it; applying keeps them in the [CLionExternalBuildManager].
 */
class CLionExternalConfigurable(private val project: Project) : Configurable {
  /**
   * Row order is the order apply saves the targets in.
   */
  private val model = DefaultListModel<CLionExternalTargetConfigurable>()
  private val list = JBList(model)
  private val detail = JPanel(BorderLayout())
  /**
   * Cached root, so createComponent builds the UI once and later calls return the same panel.
   */
  private var panel: JPanel? = null
  /**
   * Kept because reset rebuilds the model; without it a selection made before reset would be lost.
   */
  private var preselectedTarget: CLionExternalBuildTarget? = null

  override fun getDisplayName(): String = CLionExecutionBundle.message("external.configurable.display.name")

  /** The target shown first when the page opens. */
  fun setPreselectedTarget(target: CLionExternalBuildTarget) {
    preselectedTarget = target
    // Only has an effect if the model already holds a target with this id; otherwise reset selects
    // it later.
    select(target.id)
  }

  override fun createComponent(): JComponent {
    panel?.let { return it }
    val add = JButton(CLionExecutionBundle.message("external.configurable.add.target"))
    val remove = JButton(CLionExecutionBundle.message("external.configurable.remove.target"))
    add.addActionListener {
      val name = CLionExecutionBundle.message("external.configurable.unnamed.target")
      val target = CLionExternalBuildTarget(name, project.name, listOf(CLionExternalBuildConfiguration(name)))
      // The callback repaints the list, since each row renders its configurable's displayName.
      model.addElement(CLionExternalTargetConfigurable(project, target) { list.repaint() })
      // Selecting the new last row fires the selection listener, which shows its editor.
      list.selectedIndex = model.size() - 1
    }
    remove.addActionListener {
      val index = list.selectedIndex
      // Index -1 means no selection; a removed configurable's UI is disposed at once because the
      // model no longer holds it.
      if (index >= 0) model.remove(index).disposeUIResources()
    }
    list.cellRenderer = object : DefaultListCellRenderer() {
      // Rows show the configurable's displayName rather than toString; any other value passes
      // null, which renders as empty text.
      override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focus: Boolean): Component =
        super.getListCellRendererComponent(list, (value as? CLionExternalTargetConfigurable)?.displayName, index, selected, focus)
    }
    list.addListSelectionListener { showSelected() }
    val buttons = JPanel().apply { add(add); add(remove) }
    val left = JPanel(BorderLayout()).apply {
      add(buttons, BorderLayout.NORTH)
      add(JScrollPane(list), BorderLayout.CENTER)
    }
    return JPanel(BorderLayout()).apply {
      add(left, BorderLayout.WEST)
      add(detail, BorderLayout.CENTER)
      panel = this
    }
  }

  private fun showSelected() {
    // Clearing first keeps at most one editor shown; with no selection the panel stays empty, and
    // revalidate plus repaint are needed after children change.
    detail.removeAll()
    list.selectedValue?.let { detail.add(it.createComponent(), BorderLayout.CENTER) }
    detail.revalidate()
    detail.repaint()
  }

  private fun select(id: UUID) {
    for (i in 0 until model.size()) {
      // No break: if ids repeat, the last matching row ends up selected; with no match the
      // selection stays as it was.
      if (model[i].editableObject.id == id) list.selectedIndex = i
    }
  }

  /**
   * Compares the configurables' currentInvalidTarget values, in list order, against the manager's
   * targets, so adding, removing or reordering rows also counts as modified.
   */
  override fun isModified(): Boolean =
    model.elements().toList().map { it.currentInvalidTarget } != CLionExternalBuildManager.getInstance(project).targets

  @Throws(ConfigurationException::class)
  override fun apply() {
    val configurables = model.elements().toList()
    // If any apply throws, the manager is left unchanged, because the assignment below runs only
    // after every configurable has applied.
    configurables.forEach { it.apply() }
    CLionExternalBuildManager.getInstance(project).targets = configurables.map { it.editableObject }
  }

  override fun reset() {
    // The old configurables are disposed before clearing, since the model is the only place this
    // class holds them.
    model.elements().toList().forEach { it.disposeUIResources() }
    model.clear()
    CLionExternalBuildManager.getInstance(project).targets.forEach {
      model.addElement(CLionExternalTargetConfigurable(project, it) { list.repaint() })
    }
    val preselected = preselectedTarget
    // A preselected target wins even if no row matches it, in which case select changes nothing;
    // otherwise the first row is selected when there is one.
    if (preselected != null) select(preselected.id) else if (!model.isEmpty) list.selectedIndex = 0
  }

  override fun disposeUIResources() {
    model.elements().toList().forEach { it.disposeUIResources() }
  }
}
