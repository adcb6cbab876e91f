package com.intellij.database.console.migration.dialog

/**
 * Default vertical margin, in unscaled pixels, for this dialog's layout.
 */
private const val DEFAULT_V_MARGIN = 8
