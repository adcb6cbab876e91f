package com.intellij.database.cloud.explorer

import com.intellij.ui.dsl.builder.Panel

/**
 * Puts the panel in a row with an empty trailing cell that takes the extra width.
 */
internal fun Panel.withTwoColumnLayout(init: Panel.() -> Unit) = row {
  panel(init)
  cell() // to add resize gap
}
