package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.jetbrains.cidr.cpp.cmake.settings.completion.CMakeOptionsCompletionProvider

/** A one-line field of CMake options whose completion (CMake's options, cache variables after -D) comes from the provider. */
class CMakeTextFieldWithCompletion(project: Project, completionProvider: CMakeOptionsCompletionProvider, text: String) :
  TextFieldWithCompletion(project, completionProvider, text, true, true, false) {
  init {
    completionProvider.setText(text)
    addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) = completionProvider.setText(this@CMakeTextFieldWithCompletion.text)
    })
  }
}
