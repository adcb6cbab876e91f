/*
 * Wraps a data source id, an optional object path and the project as a colored list item, turning
 * it into a run-configuration target and taking its color from the data source's effective color
 * settings.
 */
package com.intellij.database.targetChooser

import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationOptions
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.ObjectPath
import com.intellij.database.view.DatabaseColorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ColoredItem
import java.awt.Color

class DataSourceTargetItem(val ds: LocalDataSource?, val dsId: String, val path: ObjectPath?, val project: Project) : ColoredItem {

  fun prepareTarget(): DatabaseScriptRunConfigurationOptions.Target {
    return DatabaseScriptRunConfigurationOptions.Target(dsId, path?.serialize())
  }


  override fun toString(): String {
    // Falls back to the id and an empty path, so with no ds or path and id "x1" the text is "x1/".
    return "${ds?.name ?: dsId}/${path?.toString() ?: ""}"
  }

  override fun getColor(): Color? {
    return ds?.let { DatabaseColorManager.getEffectiveColorBunch(project, it.node)?.backgroundColor }
  }
}
