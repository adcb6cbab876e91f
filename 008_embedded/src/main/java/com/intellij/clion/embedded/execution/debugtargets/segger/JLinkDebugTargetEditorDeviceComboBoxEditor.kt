/*
 * Builds the text editor for a device combo box: a field with a button that opens a
 * device-selection popup filled from the current text. The popup factory is shared through an
 * AtomicReference holding a Deferred, so it may still be loading when the button is pressed. The
 * click therefore launches a coroutine on the EDT in the given scope and waits for the factory
 * there. The same click handler is also bound to Shift+Enter and to the code completion shortcuts.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.ui.DevicesSelectionPopupFactory
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CompositeShortcutSet
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.application.EDT
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.ui.TextFieldWithHistory
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField

import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.util.concurrent.atomic.AtomicReference
import javax.swing.KeyStroke
import javax.swing.plaf.basic.BasicComboBoxEditor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JLinkDebugTargetEditorDeviceComboBoxEditor internal constructor(private val history: TextFieldWithHistory,
                                                                                      private val scope: CoroutineScope,
                                                                                      private val devicePopupFactory: AtomicReference<Deferred<DevicesSelectionPopupFactory>?>) : BasicComboBoxEditor() {
  override fun createEditorComponent(): ExtendableTextField {
    val extendableTextField = ExtendableTextField()
    // Shift+Enter is both bound as a shortcut and shown in the button tooltip through KeymapUtil.
    val showPopupShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK)
    val extension = ExtendableTextComponent.Extension.create(
      AllIcons.Actions.Annotate,
      "${EmbeddedBundle.message("jlink.device.dialog.button.tooltip")} (${KeymapUtil.getKeystrokeText(showPopupShortcut)})") {
      // Hides the history drop-down first so it does not stay open under the device popup.
      history.isPopupVisible = false
      scope.launch(Dispatchers.EDT) {
        // The reference must be set before the first click; if it is still null the coroutine
        // throws UninitializedPropertyAccessException, otherwise await suspends until the factory
        // is ready.
        val factory = (devicePopupFactory.get()
                       ?: throw UninitializedPropertyAccessException("lateinit property devicePopupFactory has not been initialized")).await()
        factory.createPopup(history.text).showInFocusCenter()
      }
    }
    extendableTextField.addExtension(extension)
    // The popup can also be opened from the keyboard, by its own shortcut or the code completion one
    val action = object : DumbAwareAction() {
      override fun actionPerformed(e: AnActionEvent) {
        extension.actionOnClick.run()
      }
    }
    val shortcutSet = CompositeShortcutSet(CustomShortcutSet(showPopupShortcut), KeymapUtil.getActiveKeymapShortcuts(IdeActions.ACTION_CODE_COMPLETION))
    // Registering on the text field makes these shortcuts act only while the field has focus.
    action.registerCustomShortcutSet(shortcutSet, extendableTextField)
    extendableTextField.border = null
    return extendableTextField
  }
}
