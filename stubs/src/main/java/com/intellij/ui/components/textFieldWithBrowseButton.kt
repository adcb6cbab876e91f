// Stand-in for the host platform: a text field with a browse button.
@file:JvmName("TextFieldWithBrowseButtonKt")
package com.intellij.ui.components

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton

/** A path field whose button chooses a file as the descriptor says. */
fun textFieldWithBrowseButton(project: Project?, descriptor: FileChooserDescriptor): TextFieldWithBrowseButton =
  TextFieldWithBrowseButton().apply { addBrowseFolderListener(project, descriptor) }
