package com.intellij.database.dataSource

import com.intellij.database.dataSource.srcStorage.DbSrcModelStorageService
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.serialization.ModelImporter
import com.intellij.database.model.serialization.serialize
import com.intellij.database.statistic.DbFusModelLoadingCollector
import com.intellij.database.util.TreePattern
import com.intellij.openapi.diagnostic.logger
import com.thoughtworks.xstream.io.xml.DomDriver
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter
import java.nio.file.Files
import java.nio.file.Path

/** The files of data sources' models. */
class DataSourceModelStorageImpl {
  companion object {
    /** Writes the model of the data source (named, with its introspection scope) to the file as XML. */
    @JvmStatic
    fun writeModel(file: Path, model: BasicModel, dataSourceName: String, scope: TreePattern) {
      Files.newBufferedWriter(file).use { out ->
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        val writer = PrettyPrintWriter(out)
        writer.startNode("data-source")
        writer.addAttribute("name", dataSourceName)
        model.serialize(writer, scope)
        writer.endNode()
        writer.flush()
      }
    }

    /**
     * Reads the model [writeModel] wrote to the file into a model of the factory, with the importer that read it; null when the
     * file can't be read. A factory of a data source's models counts the loading for the data source.
     */
    @JvmStatic
    fun readModel(factory: ModelFactory, file: Path, dataSourceName: String): Pair<BasicModModel, ModelImporter>? {
      val owner = factory as? DbSrcModelStorageService.DataSourceModelFactory
      owner?.let { DbFusModelLoadingCollector.logStarted(it.project, it.dataSource) }
      try {
        val importer = ModelImporter(factory)
        val model = Files.newBufferedReader(file).use { importer.read(DomDriver().createReader(it)) }
        owner?.let { DbFusModelLoadingCollector.logFinished(it.project, it.dataSource, model, importer) }
        return model to importer
      }
      catch (e: Exception) {
        owner?.let { DbFusModelLoadingCollector.logFailed(it.project, it.dataSource, e) }
        logger<DataSourceModelStorageImpl>().warn("The model of $dataSourceName can't be read from $file", e)
        return null
      }
    }
  }
}
