package com.intellij.database.dataSource

import org.jetbrains.annotations.ApiStatus

/**
 * The rows of the data source color picker popup, in order, and the id of the selected one (null: none selected).
 */
@ApiStatus.Internal
data class PickerPopupModel(
  val options: List<PickerPopupOption>,
  val selectedOptionId: String?,
)
