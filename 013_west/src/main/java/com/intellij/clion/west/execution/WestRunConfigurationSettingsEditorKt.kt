/*
 * Row helper that adds a RawCommandLineEditor cell, used for both option fields.
 */
@file:JvmName("WestRunConfigurationSettingsEditorKt")

package com.intellij.clion.west.execution

import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

internal fun Row.commandLineEditor(): Cell<RawCommandLineEditor> = cell(RawCommandLineEditor())
