package com.jetbrains.cidr.cpp.execution.external.build.ui

import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.ui.ComponentUtil

import javax.swing.JComponent

internal val ADD_SHORTCUT: ShortcutSet = CommonShortcuts.getNewForDialogs()

private const val CLION_EXTERNAL_TARGET_CONFIGURABLE: String = "CLionExternalTargetConfigurable"

/**
 * Walks up the Swing parent chain to the nearest component tagged with the configurable client
 * property; null if none is found or the value has another type.
 */
internal fun findParentConfigurable(component: JComponent): CLionExternalTargetConfigurable? {
  val panel = ComponentUtil.findParentByCondition(component) {
    (it as? JComponent)?.getClientProperty(CLION_EXTERNAL_TARGET_CONFIGURABLE) != null
  }

  return (panel as? JComponent)?.getClientProperty(CLION_EXTERNAL_TARGET_CONFIGURABLE) as? CLionExternalTargetConfigurable
}
