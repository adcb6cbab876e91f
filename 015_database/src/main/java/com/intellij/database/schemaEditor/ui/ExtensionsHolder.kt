/*
 * Lets several features add small widgets to the side of an EditorTextField by collecting widget
 * factories in a holder that is stored as a client property on the field. Every call for the same
 * field adds to the same factory list. The holder registers itself as a settings provider on the
 * field. When it customizes an editor, it builds each widget and puts them together in a
 * horizontal box, which is attached to the editor's vertical scroll bar. Widgets are shown only
 * while the editor's content is enabled.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.util.Key
import com.intellij.ui.ClientProperty
import com.intellij.ui.EditorSettingsProvider
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.JBBox
import com.intellij.ui.components.fields.ExpandableSupport
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.util.ui.JBUI
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.ScrollPaneConstants

class ExtensionsHolder : EditorSettingsProvider {
  /**
   * Factories run in insertion order each time an editor is customized; a factory returning null
   * adds nothing for that editor.
   */
  private val factories = mutableListOf<(EditorEx) -> JComponent?>()

  override fun customizeSettings(editor: EditorEx) {
    setUpExtension(editor, factories)
  }

  companion object {
    private val KEY = Key<ExtensionsHolder>("ExtensionsHolder")

    fun appendExtension(editor: EditorTextField, vararg extensions: (EditorEx) -> ExtendableTextComponent.Extension?) {
      val factories: Array<(EditorEx) -> JComponent?> = extensions.map { wrapFactory(it) }.toTypedArray()
      appendWidget(editor, *factories)
    }

    fun appendWidget(editor: EditorTextField, vararg factories: (EditorEx) -> JComponent?) {
      modifyWidgets(editor) {
        factories.forEach { factory -> it.add(factory) }
      }
    }

    /**
     * On the first call a holder is created, but it is stored and registered only if the modifier
     * left the list non-empty, so a call that adds nothing leaves no trace. Later calls change the
     * stored list, which is read again on each customizeSettings.
     */
    fun modifyWidgets(editor: EditorTextField, modifier: (MutableList<(EditorEx) -> JComponent?>) -> Unit) {
      val existingHolder = ClientProperty.get(editor, KEY)
      if (existingHolder == null) {
        val h = ExtensionsHolder()
        modifier(h.factories)
        if (h.factories.isNotEmpty()) {
          ClientProperty.put(editor, KEY, h)
          editor.addSettingsProvider(h)
        }
      }
      else {
        modifier(existingHolder.factories)
      }
    }

    private fun setUpExtension(editor: EditorEx, factories: List<(EditorEx) -> JComponent?>) {
      // Editors without a project get no widgets at all.
      if (editor.project == null) {
        return
      }
      setupExtensions(editor, factories)
    }

    private fun setupExtensions(editor: EditorEx, factories: List<(EditorEx) -> JComponent?>) {
      val box = JBBox(BoxLayout.X_AXIS)
      for (factory in factories) {
        val label = factory(editor) ?: continue
        label.border = JBUI.Borders.emptyLeft(2)
        box.add(label)
        // The initial visibility and the "enabled" listener together keep each widget hidden while
        // the content component is disabled.
        label.isVisible = editor.contentComponent.isEnabled
        editor.contentComponent.addPropertyChangeListener("enabled") {
          label.isVisible = editor.contentComponent.isEnabled
        }
      }
      setupExtensionComponent(editor, box)
    }

    fun setupExtensionComponent(editor: EditorEx, ext: JComponent) {
      // The box goes into the vertical scroll bar's leading-component slot; the ALWAYS policy
      // keeps that bar, and so the box, on screen even when the text fits.
      editor.scrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
      editor.scrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
      editor.scrollPane.verticalScrollBar.add("JB_SCROLL_BAR_LEADING_COMPONENT", ext)
    }

    private fun wrapFactory(ef: (EditorEx) -> ExtendableTextComponent.Extension?)
      : (EditorEx) -> JComponent? {
      // A null extension stays null and is skipped in setupExtensions; otherwise the extension
      // becomes a clickable label.
      return { ex: EditorEx -> ef(ex)?.let { ExpandableSupport.createLabel(it) } }
    }
  }
}
