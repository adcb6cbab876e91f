package com.intellij.cidr.debugger.profiles

import com.intellij.ide.ui.search.SearchableOptionContributor
import com.intellij.ide.ui.search.SearchableOptionProcessor

class CidrDebugProfileSearchableOptionContributor : SearchableOptionContributor() {
  override fun processOptions(processor: SearchableOptionProcessor) {
    // When debug profiles are disabled, no searchable options are registered.
    if (!CidrDebugProfileManager.getInstance().isEnabled()) {
      return
    }

    // just add debug profile type names to the options, so users can search settings by type name
    debugProfileTypes.forEach {
      // Each type name is both the searchable text and the hit, and every hit leads to the debug
      // profiles configurable.
      processor.addOptions(
        /* text = */ it.name,
        /* path = */ null,
        /* hit = */ it.name,
        /* configurableId = */ "cidr.DebugProfilesConfigurable",
        /* configurableDisplayName = */ CidrDebugProfileBundle.message("configurable.name"),
        /* transientOption = */ false
      )
    }
  }
}
