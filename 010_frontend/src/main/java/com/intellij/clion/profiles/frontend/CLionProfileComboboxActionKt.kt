/*
 * Caps the length of each group segment in the combo box text.
 */
package com.intellij.clion.profiles.frontend

internal const val SWITCHER_TEXT_SEGMENT_MAX_LENGTH: Int = 20
