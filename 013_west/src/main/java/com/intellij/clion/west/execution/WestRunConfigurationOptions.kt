/*
 * Holds the persisted flash and debug option strings of a west run configuration. Reading
 * flashOptions moves a value stored under the legacy additionalOptions key into the flash options,
 * ahead of any flash options already stored. That key is then cleared, so the move happens on the
 * first read only.
 */
package com.intellij.clion.west.execution

import com.intellij.execution.configurations.LocatableRunConfigurationOptions
import com.intellij.openapi.components.StoredProperty
import com.intellij.util.xmlb.annotations.OptionTag

class WestRunConfigurationOptions : LocatableRunConfigurationOptions() {

  @OptionTag("additionalOptions")
  var _additionalOptions: String? by string()

  /**
   * Kept as a StoredProperty under the key flashOptions so the flashOptions accessors can wrap
   * reads and writes with the migration.
   */
  var myFlashOptions: StoredProperty<String?> = string().provideDelegate(this, "flashOptions")

  var flashOptions: String?
    get() {
      // migrate legacy "additionalOptions" into flash options
      if (_additionalOptions != null) {
        var options = _additionalOptions
        _additionalOptions = null
        if (myFlashOptions.getValue(this) != null) {
          options += myFlashOptions.getValue(this)
        }
        myFlashOptions.setValue(this, options)
      }
      return myFlashOptions.getValue(this)
    }
    set(value) {
      myFlashOptions.setValue(this, value)
    }

  var debugOptions: String? by string()
}
