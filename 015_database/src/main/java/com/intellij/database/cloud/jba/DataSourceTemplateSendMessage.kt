/*
 * Sends data source templates one at a time: each is serialized to XML text and passed to the
 * consumer as bytes under its id.
 */
package com.intellij.database.cloud.jba

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMUtil

class DataSourceTemplateSendMessage(private val project: Project, private val templates: List<DataSourceTemplate<*>>)
  : DatabaseCloudSendMessage(MessageContent.DATASOURCE_TEMPLATE) {

  override fun serialize(consumer: (String, ByteArray) -> Unit) {
    templates.forEach {
      val id = it.id
      val content = JDOMUtil.write(it.serialize(project))
      consumer(id, content.toByteArray())
    }
  }
}
