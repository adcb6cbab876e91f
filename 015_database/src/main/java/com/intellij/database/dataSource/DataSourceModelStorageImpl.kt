package com.intellij.database.dataSource

import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.serialization.serialize
import com.intellij.database.util.TreePattern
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
  }
}
