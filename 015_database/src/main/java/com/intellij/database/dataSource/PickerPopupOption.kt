package com.intellij.database.dataSource

import org.jetbrains.annotations.ApiStatus

/**
 * One selectable option in the data source color picker popup.
 *
 * When [hasSeparatorAbove] is true a separator is shown above this row.
 */
@ApiStatus.Internal
data class PickerPopupOption(
  val kind: PickerPopupOptionKind,
  val id: String,
  val colorId: String?,
  val hasSeparatorAbove: Boolean,
)
