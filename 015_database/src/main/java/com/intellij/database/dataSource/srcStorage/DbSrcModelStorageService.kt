package com.intellij.database.dataSource.srcStorage

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.MemoryTextStorage
import com.intellij.database.model.ModelFactory
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** Makes the factories of data sources' models: models here live in memory, their source texts too. */
@Service(Service.Level.APP)
class DbSrcModelStorageService {
  /** A factory of models of the data source of the project; loading a model through it is counted for the data source. */
  fun createFactory(project: Project?, dataSource: LocalDataSource): ModelFactory = DataSourceModelFactory(project, dataSource)

  /** The factory of the models of one data source. */
  class DataSourceModelFactory(val project: Project?, val dataSource: LocalDataSource) : ModelFactory(MemoryTextStorage())

  companion object {
    @JvmStatic
    fun getInstance(): DbSrcModelStorageService = service()
  }
}
