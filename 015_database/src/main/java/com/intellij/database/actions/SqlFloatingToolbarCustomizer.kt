/*
 * Registers the SQL floating code toolbar group with its localized title so it appears among
 * customizable action groups.
 */
package com.intellij.database.actions

import com.intellij.database.DatabaseBundle
import com.intellij.ide.ui.customization.CustomizableActionGroupProvider

class SqlFloatingToolbarCustomizer : CustomizableActionGroupProvider() {
  override fun registerGroups(registrar: CustomizableActionGroupRegistrar) {
    registrar.addCustomizableActionGroup("Floating.CodeToolbar.SQL", DatabaseBundle.message("group.Floating.CodeToolbar.SQL.text"))
  }
}
