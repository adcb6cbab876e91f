/*
 * Small helpers shared by debug profile settings forms built with the Kotlin UI DSL.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.CollapsibleRow
import com.intellij.ui.dsl.builder.Panel
import javax.swing.JComponent

/**
 * Returns null when the text has any non-whitespace character. Otherwise it returns an error on
 * component that leaves OK enabled.
 */
fun validateNonEmptyText(component: JComponent, textSupplier: () -> String, message: String) =
  if (textSupplier().isNotBlank()) null
  else ValidationInfo(message, component).withOKEnabled()

fun Panel.advancedGroup(indent: Boolean = true, init: Panel.() -> Unit): CollapsibleRow = collapsibleGroup(
  CidrDebugProfileBundle.message("configurable.debugProfile.advanced"), indent, init
)
