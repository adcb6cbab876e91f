package com.intellij.database.util

import com.intellij.database.util.common.BooleanVal
import com.intellij.openapi.util.registry.Registry

/** A boolean registry key. */
class RegistryBooleanVal(private val key: String) : BooleanVal {
  override val value: Boolean get() = Registry.`is`(key)
}

/** A boolean of the database settings. */
class DatabaseSettingBooleanVal(private val getter: (com.intellij.database.settings.DatabaseSettings) -> Boolean) : BooleanVal {
  override val value: Boolean get() = getter(com.intellij.database.settings.DatabaseSettings.getSettings())
}
