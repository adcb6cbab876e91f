/*
 * Builds a modal, project-level dialog that shows which data source and tree element are being
 * configured and lets the user edit the layout configuration text stored under one key. The text
 * area is bound to configurationText, which starts from the data source's stored value for
 * configurationKey. The dialog panel writes edits back to that property when its changes are
 * applied, so callers read the result from it after the dialog closes.
 */
package com.intellij.database.view.actions

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.basic.BasicNode
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.rows

import java.awt.Color
import java.awt.Font

import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.border.Border

class ConfigureLayoutDialog(
  project: Project,
  val ds: LocalDataSource,
  private val configuringNode: BasicNode,
  private val configurationKey: String,
) : DialogWrapper(project, null, true, IdeModalityType.PROJECT, true) {

  /**
   * If nothing is stored for the key, this falls back to an empty string, so the binding below
   * never sees null.
   */
  var configurationText = ds.getLayoutConfigurationFor(configurationKey) ?: ""

  init {
    title = "Database Tree Layout Configuration"
    // Only after this call does DialogWrapper build the UI through createCenterPanel, so
    // configurationText, declared above, is already set when bindText reads it.
    init()
  }

  override fun createCenterPanel(): JComponent {
    // The editor's plain font and a light gray line border are shared by the read-only fields and
    // the text area, so they all look the same.
    val textFont: Font = EditorFontType.getGlobalPlainFont()
    val simpleBorder: Border = BorderFactory.createLineBorder(Color.LIGHT_GRAY)

    val form = panel {
      row { label("What is configured:") }
      indent {
        row("Data Source:") {
          text(ds.name).align(AlignX.FILL).font(textFont).border(simpleBorder)
        }
        row("Element:") {
          text(configuringNode.displayName).align(AlignX.FILL).font(textFont).border(simpleBorder)
        }
      }
      row {
        // Seven rows by 44 columns set the preferred size, and Align.FILL together with
        // resizableRow lets the area grow when the dialog is resized.
        textArea().rows(7).columns(44).label("Configuration:", LabelPosition.TOP).align(Align.FILL)
          .font(textFont).bindText(::configurationText)
      }.resizableRow().rowComment("There should be instructions how to configure using regular expressions")
    }
    return form
  }
}
