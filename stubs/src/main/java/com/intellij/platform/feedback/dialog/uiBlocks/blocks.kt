// Stand-in for the host platform: the blocks of feedback dialogs.
package com.intellij.platform.feedback.dialog.uiBlocks

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import java.awt.Font
import javax.swing.JCheckBox
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JTextField

interface FeedbackBlock {
  fun addToPanel(panel: Panel)
}

/** A block whose input goes into the report. */
interface JsonDataProvider {
  fun collectBlockDataToJson(data: MutableMap<String, Any?>)
}

class TopLabelBlock(private val text: String) : FeedbackBlock {
  override fun addToPanel(panel: Panel) {
    panel.row { label(text).applyToComponent { font = font.deriveFont(Font.BOLD, font.size2D + 4) } }
  }
}

class DescriptionBlock(private val text: String) : FeedbackBlock {
  override fun addToPanel(panel: Panel) {
    panel.row { text(text) }
  }
}

/** A labelled text area; its text goes into the report under jsonElementName. */
class TextAreaBlock(private val label: String, private val jsonElementName: String) : FeedbackBlock, JsonDataProvider {
  private val textArea = JTextArea(5, 40).apply { lineWrap = true; wrapStyleWord = true }

  override fun addToPanel(panel: Panel) {
    panel.row { label(label) }
    panel.row { cell(JScrollPane(textArea)).align(AlignX.FILL) }
  }

  override fun collectBlockDataToJson(data: MutableMap<String, Any?>) {
    data[jsonElementName] = textArea.text
  }
}

/** An email field with the agreement to be contacted there; the address counts only when the box is checked. */
class EmailBlock : FeedbackBlock, JsonDataProvider {
  private val agreement = JCheckBox("Contact me at:")
  private val email = JTextField(30)

  override fun addToPanel(panel: Panel) {
    panel.row {
      cell(agreement)
      cell(email)
    }
  }

  fun getEmailAddressIfSpecified(): String = if (agreement.isSelected) email.text.trim() else ""

  override fun collectBlockDataToJson(data: MutableMap<String, Any?>) {
    data["email"] = getEmailAddressIfSpecified()
  }
}
