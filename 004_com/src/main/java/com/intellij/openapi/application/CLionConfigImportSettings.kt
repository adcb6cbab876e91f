/*
 * Runs after settings are imported and hands the new config directory to
 * CLionStartupEngineSelector. The companion builds a config prefix from the platform prefix plus
 * the Nova suffix.
 */
package com.intellij.openapi.application

import com.intellij.clion.langSwitcher.CLionStartupEngineSelector
import com.intellij.ide.ConfigImportSettings
import com.intellij.util.PlatformUtils
import java.nio.file.Path

class CLionConfigImportSettings : ConfigImportSettings {
  companion object {
    const val RADLER_SUFFIX = "Nova"
    fun radlerConfigPrefix(): String = PlatformUtils.getPlatformPrefix() + RADLER_SUFFIX
  }

  override fun importFinished(newConfigDir: Path, oldConfigDir: Path?) {
    CLionStartupEngineSelector.configsImported(newConfigDir)
  }
}
