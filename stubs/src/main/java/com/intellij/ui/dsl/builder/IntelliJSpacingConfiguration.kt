// Stand-in for the host platform: the UI DSL's standard gaps.
package com.intellij.ui.dsl.builder

open class IntelliJSpacingConfiguration : SpacingConfiguration {
  override val verticalGap: Int = 6
  open val horizontalSmallGap: Int = 6
  open val horizontalDefaultGap: Int = 16
  open val horizontalColumnsGap: Int = 60
  open val horizontalIndent: Int = 20
  open val horizontalToggleButtonIndent: Int = 20
  open val verticalComponentGap: Int = 6
  open val verticalSmallGap: Int = 8
  open val verticalMediumGap: Int = 20
  open val buttonGroupHeaderBottomGap: Int = 2
  open val segmentedButtonVerticalGap: Int = 3
  open val segmentedButtonHorizontalGap: Int = 12
  open val dialogUnscaledGaps: com.intellij.ui.dsl.gridLayout.UnscaledGaps = com.intellij.ui.dsl.gridLayout.UnscaledGaps(0, 0, 0, 0)
}
