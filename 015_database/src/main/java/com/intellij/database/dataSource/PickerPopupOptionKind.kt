package com.intellij.database.dataSource

import org.jetbrains.annotations.ApiStatus

/** Kind of a row in the data source color picker popup. */
@ApiStatus.Internal
enum class PickerPopupOptionKind {
  /**
   * Declaration order may be relied on where kinds are compared.
   */
  AUTO,
  NO_COLOR,
  CUSTOM,
  DESIGNED,
  LEGACY,
  FILE_COLOR,
}
