/*
 * Defines shared foreground and background colors that mark new tables apart from existing ones,
 * each adapting to light or dark theme.
 */
@file:JvmName("DbAutoReferenceEditorKt")

package com.intellij.database.dbimport.editor.editor

import com.intellij.ui.JBColor

/**
 * Each JBColor takes the light-theme value first and the dark-theme value second.
 */
internal val NEW_TABLE_FOREGROUND: JBColor = JBColor(0x00B53D, 0x6BA65D)

internal val NEW_TABLE_BACKGROUND: JBColor = JBColor(0xEBFCF1, 0x313B32)

internal val EXISTING_TABLE_FOREGROUND: JBColor = JBColor(0x071591, 0x6897BB)

internal val EXISTING_TABLE_BACKGROUND: JBColor = JBColor(0xEDF6FF, 0x31353B)
