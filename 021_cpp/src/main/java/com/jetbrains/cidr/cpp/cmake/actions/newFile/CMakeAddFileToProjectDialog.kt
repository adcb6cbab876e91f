/*
 * Builds a dialog whose center panel stacks four rows of components made by the handler's
 * componentManager. The handler keeps the state behind those components, and it is disposed
 * together with the dialog. Targets are collected only when the panel is first shown, using
 * currentPath.
 */
package com.jetbrains.cidr.cpp.cmake.actions.newFile

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.initOnShow
import com.jetbrains.cidr.cpp.CMakeBundle
import org.jetbrains.annotations.Nls

import javax.swing.JComponent

class CMakeAddFileToProjectDialog(
  project: Project,
  myTitle: @Nls String,
  private val currentPath: String
) : DialogWrapper(project) {

  internal var handler: CMakeAddToTargetComponentHandler
  init {
    // The handler must exist before init(), because DialogWrapper.init() builds the center panel,
    // and that panel reads the handler.
    handler = CMakeAddToTargetComponentHandler(project).also { Disposer.register(disposable, it) }
    title = myTitle
    init()
  }

  /**
   * The dimension service uses this key to remember the dialog's size and position between
   * openings.
   */
  override fun getDimensionServiceKey() = "com.jetbrains.cidr.cpp.cmake.actions.CMakeAddFileToProjectDialog"

  override fun getHelpId() = "com.jetbrains.cidr.cpp.cmake.actions.CMakeAddFileToProjectDialog"

  override fun createCenterPanel(): JComponent {
    val panel = panel {
      row {
        label(CMakeBundle.message("cmake.addFileToProject.targets.label"))
        cell(handler.componentManager.createAddTargetLinkComponent())
      }
      row {
        cell(handler.componentManager.createAddTargetComponent()).align(Align.FILL)

      }
      row {
        cell(handler.componentManager.createTargetListComponent()).align(AlignX.FILL)
      }
      row {
        cell(handler.componentManager.createPreviewTextFieldComponent()).align(Align.FILL)
      }.resizableRow()
      // Enables adding to a target while the panel is built, before targets are collected on show.
      handler.componentManager.addToTarget.set(true)
    }
    val simpleName = CMakeAddFileToProjectDialog::class.simpleName!!
    // Collection is deferred until the panel first becomes visible, not run during construction.
    panel.initOnShow(simpleName) {
      handler.collectTargetsAndUpdateComponents(null, currentPath, true)
    }
    return panel
  }
}
