/*
 * Base for data source templates that are stored as XML. serialize writes the id, name and type
 * attributes, then lets the subclass add its content; deserialize reads the type attribute to
 * choose the subclass parser. fromDataSource turns a local data source into a new template and
 * rejects every other kind.
 */
package com.intellij.database.cloud.jba

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.RawDataSource
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMUtil
import java.util.UUID
import javax.swing.Icon
import org.jdom.Element

abstract class DataSourceTemplate<T : RawDataSource> {
  abstract var id: String

  abstract var name: String

  abstract val icon: Icon?

  protected abstract fun serializeContent(project: Project, root: Element)

  protected abstract val type: TemplateType

  abstract fun createConfigurable(project: Project, controller: DatabaseConfigEditor): Configurable

  fun serialize(project: Project): Element {
    val root = Element("DataSourceTemplate")
    root.setAttribute("id", id)
    root.setAttribute("name", name)
    root.setAttribute("type", type.name)
    // Subclass content is added after the common attributes, on the same root element.
    serializeContent(project, root)
    return root
  }

  abstract fun copy(): DataSourceTemplate<T>

  abstract fun equalConfiguration(other: DataSourceTemplate<*>): Boolean

  abstract fun createDataSource(): T

  enum class TemplateType {
    LOCAL_DATASOURCE,
  }

  companion object {
    fun deserialize(project: Project, bytes: ByteArray): List<DataSourceTemplate<*>> {
      val root = JDOMUtil.load(bytes)
      val typeString = root.getAttributeValue("type")
      // valueOf throws IllegalArgumentException when the attribute names no TemplateType constant.
      val type = TemplateType.valueOf(typeString)
      return when (type) {
        TemplateType.LOCAL_DATASOURCE -> LocalDataSourceTemplate.deserialize(project, root)
      }
    }

    fun fromDataSource(dataSource: RawDataSource): DataSourceTemplate<*> {
      // Example: a source named prod gives a template named prod-template, with a fresh random
      // UUID as its id.
      return when (dataSource) {
        is LocalDataSource -> LocalDataSourceTemplate(UUID.randomUUID().toString(), dataSource.name + "-template", dataSource)
        else -> throw IllegalArgumentException("Unsupported data source type: ${dataSource.javaClass.name}")
      }
    }
  }
}
