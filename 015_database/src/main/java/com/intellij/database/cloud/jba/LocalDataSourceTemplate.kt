/*
 * Wraps one local data source as a template that can be edited, copied, compared and written to or
 * read from an XML element. serializeContent stores the exported settings as the element's text,
 * and deserialize turns that text back into a template named by the element's id and name
 * attributes. createDataSource and copy both build on state.copy(false) rather than on state.
 */
package com.intellij.database.cloud.jba

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.exportDataSourcesSettings
import com.intellij.database.dataSource.importDataSourceFromText
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.database.view.ui.cloud.jba.DataSourceTemplateConfigurable
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import java.util.UUID
import javax.swing.Icon
import org.jdom.Element

class LocalDataSourceTemplate(
  override var id: String,
  override var name: String,
  internal val state: LocalDataSource,
) : DataSourceTemplate<LocalDataSource>() {
  override var icon: Icon? = state.icon
  override val type = DataSourceTemplate.TemplateType.LOCAL_DATASOURCE

  override fun createConfigurable(project: Project, controller: DatabaseConfigEditor): Configurable = DataSourceTemplateConfigurable(
    project, controller, this
  )

  override fun createDataSource(): LocalDataSource {
    val datasource = state.copy(false)
    return datasource
  }

  override fun serializeContent(project: Project, element: Element) {
    // The data source's settings go in as the text the data source storage writes for them.
    element.setText(exportDataSourcesSettings(listOf(state)))
  }

  override fun copy(): LocalDataSourceTemplate {
    // The copy gets a fresh random UUID as its id, so it keeps the name but never the original's
    // id.
    return LocalDataSourceTemplate(UUID.randomUUID().toString(), this.name, state.copy(false))
  }

  override fun equalConfiguration(other: DataSourceTemplate<*>): Boolean {
    // The id is not compared, so a template and the result of its copy() match when the names and
    // state configurations agree.
    return other is LocalDataSourceTemplate && other.name == this.name && state.equalConfiguration(other.state)
  }

  companion object {
    fun deserialize(project: Project, element: Element): List<LocalDataSourceTemplate> {
      val id = element.getAttributeValue("id") ?: throw IllegalStateException("Cannot deserialize local data source template: id is not specified");
      // A missing name falls back to an empty string, while a missing id throws above.
      val name = element.getAttributeValue("name") ?: "";
      val dataSources = importDataSourceFromText(element.getText(), project)

      // Both zero and several data sources fail here; text exported from two data sources gives
      // size 2 and throws.
      if (dataSources.size != 1) {
        throw IllegalStateException("Cannot deserialize local data source template: ${dataSources.size} data sources found (expected 1)");
      }

      val dataSource = dataSources.first();
      dataSource.resolveDriver()

      return listOf(LocalDataSourceTemplate(id, name, dataSource));
    }
  }
}
