package com.intellij.database.targetChooser

import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationOptions
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.ObjectPath
import com.intellij.database.view.DatabaseColorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ColoredItem

import java.awt.Color

/**
 * ds is null when the id no longer resolves to a data source; dsId is kept so the target can still
 * be shown and saved.
 */
class DataSourceTargetItem(
  val ds: LocalDataSource?,
  val dsId: String,
  val path: ObjectPath?,
  val project: Project
) : ColoredItem {
  override fun toString(): String {
    // Falls back to the id when the source is gone, e.g. "abc/" for a missing source with no path.
    return "${ds?.name ?: dsId}/${path?.toString() ?: ""}"
  }

  fun prepareTarget(): DatabaseScriptRunConfigurationOptions.Target {
    return DatabaseScriptRunConfigurationOptions.Target(dsId, path?.serialize())
  }

  /**
   * Missing sources have no color, so the renderer keeps its default background.
   */
  override fun getColor(): Color? {
    return ds?.let { DatabaseColorManager.getEffectiveColorBunch(project, it.node)?.backgroundColor }
  }
}
