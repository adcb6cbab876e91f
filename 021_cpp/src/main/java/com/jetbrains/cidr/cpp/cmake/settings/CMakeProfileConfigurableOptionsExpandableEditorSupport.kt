/*
 * Lets the options editor expand into a multi-line popup that keeps CMake option completion. The
 * valueToLines and linesToValue functions convert between the field's single value and the popup's
 * lines.
 */
package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.ui.EditorTextField
import com.intellij.ui.ExpandableEditorSupport
import com.intellij.util.Function
import com.jetbrains.cidr.cpp.cmake.settings.completion.CMakeOptionsCompletionProvider
import com.jetbrains.cidr.cpp.cmake.settings.completion.installAutoPopupOnDash

/**
 * A modification of [ExpandableEditorSupport] which:
 * - uses [com.jetbrains.cidr.cpp.cmake.settings.CMakeTextFieldWithCompletion]
 * in expanded text field;
 * - popups completion after '-'.
 */
internal class CMakeProfileConfigurableOptionsExpandableEditorSupport(
  myEditor: CMakeTextFieldWithCompletion,
  private val owner: CMakeProfileConfigurable,
  private val completionProvider: CMakeOptionsCompletionProvider,
  valueToLines: Function<String, List<String>>, linesToValue: Function<List<String>, String>
) : ExpandableEditorSupport(myEditor, valueToLines, linesToValue) {

  /** Creates a popup editor which has completion */
  override fun createPopupEditor(field: EditorTextField, text: String): EditorTextField {
    // Each expansion builds a new field seeded with the current text, using the owner's project
    // and the shared completion provider.
    val commandCompletionField = CMakeTextFieldWithCompletion(owner.project, completionProvider, text)
    commandCompletionField.installAutoPopupOnDash(owner)
    return commandCompletionField
  }
}
