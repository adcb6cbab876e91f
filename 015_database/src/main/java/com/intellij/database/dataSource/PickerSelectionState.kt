package com.intellij.database.dataSource

import org.jetbrains.annotations.ApiStatus

/**
 * State of the data source color picker.
 *
 * @property selectedColorId id of the selected color.
 */
@ApiStatus.Internal
data class PickerSelectionState(
  val selectedColorId: String,
)
