/*
 * Parses received bytes back into data source templates by delegating to
 * DataSourceTemplate.deserialize for the project.
 */
package com.intellij.database.cloud.jba

import com.intellij.openapi.project.Project

class DataSourceTemplateUpdateMessage(private val project: Project) : DatabaseCloudUpdateMessage<DataSourceTemplate<*>>(MessageContent.DATASOURCE_TEMPLATE) {

  override fun parse(inputStream: ByteArray): Collection<DataSourceTemplate<*>> = DataSourceTemplate.deserialize(project, inputStream)
}
