/*
 * Pairs the expression-mode flag with enablement for the grid action's presentation.
 */
package com.intellij.database.run.actions

internal data class EditCellAsSqlExpressionActionState(val isExpressionMode: Boolean, val isEnabled: Boolean)
