package com.intellij.clion.profiles

/**
 * A short warning shown next to a profile, with a longer description for its tooltip.
 */
data class WarningMessage(val text: String, val description: String)
