/*
 * Registers the explain action group under its id with a localized title, so it appears among
 * customizable toolbars.
 */
package com.intellij.database.view

import com.intellij.database.DatabaseBundle
import com.intellij.ide.ui.customization.CustomizableActionGroupProvider

class ExplainToolbarCustomizer : CustomizableActionGroupProvider() {
  override fun registerGroups(registrar: CustomizableActionGroupRegistrar) {
    registrar.addCustomizableActionGroup(
      "Console.Jdbc.ExplainGroup", DatabaseBundle.message("group.Console.Jdbc.ExplainGroup.text"))
  }
}
