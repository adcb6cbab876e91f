/*
 * The empty-tree experience is always off in Rider. Elsewhere it follows
 * DatabaseExplorerFlags.useNewEmptyTreeExperience().
 */
package com.intellij.database.view.emptyState

import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.util.PlatformUtils

internal fun getNewEmptyTreeExperienceEnabled(): Boolean =
  (!PlatformUtils.isRider() && DatabaseExplorerFlags.useNewEmptyTreeExperience())
