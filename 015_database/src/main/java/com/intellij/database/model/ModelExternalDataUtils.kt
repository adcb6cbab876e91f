package com.intellij.database.model

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.project.Project
import java.nio.file.Path

/** Chooses where a data source keeps its external data. */
object ModelExternalDataUtils {
  /** The data source's external data file; without one, a file in the project's `.idea` folder named after the data source is chosen. */
  @JvmStatic
  fun getOrChooseExternalDataPath(project: Project, dataSource: LocalDataSource): String? {
    ModelExternalData.getExternalDataPath(dataSource)?.let { return it }
    val base = project.basePath ?: return null
    val path = Path.of(base, ".idea", "dataSources", dataSource.uniqueId + ".external.xml").toString()
    ModelExternalData.setExternalDataPath(dataSource, path)
    return path
  }
}
