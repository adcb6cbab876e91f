/*
 * Records usage statistics for connection templates as events in one shared event group. The side
 * tab listener reports when templates are created, removed or edited in a dialog, and how many
 * templates from the cloud were shown. The configurable listener reports data sources created from
 * a template. Each callback forwards to a private helper that logs one of three events, and
 * template ids are recorded through an anonymized field. Nothing is kept between calls.
 */
package com.intellij.database.statistic

import com.intellij.database.cloud.jba.DataSourceTemplate
import com.intellij.database.view.ui.cloud.jba.ConnectionTemplatesSideTab
import com.intellij.database.view.ui.cloud.jba.DataSourceTemplateConfigurable
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object ConnectionTemplatesFusLogger : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("db.connection.templates", 1)

  /**
   * Template ids pass through an anonymized field, so the event records them in anonymized form
   * rather than as given.
   */
  private val CONNECTION_TEMPLATE_ID = EventFields.AnonymizedField("connection_template_id")

  private enum class ConnectionTemplateModificationType {
    CREATED, MODIFIED_IN_DIALOG, REMOVED
  }

  private val MODIFICATION_TYPE = EventFields.Enum<ConnectionTemplateModificationType>("type")
  /**
   * One event covers creation, removal and dialog edits; the type field tells them apart.
   */
  private val CONNECTION_TEMPLATE_MODIFIED_EVENT = GROUP.registerVarargEvent("connection.template.modified",
                                                                             CONNECTION_TEMPLATE_ID,
                                                                             MODIFICATION_TYPE)

  private val NUMBER_OF_CONNECTION_TEMPLATES = EventFields.Int("number_of_connection_templates_in_cloud")
  /**
   * Carries only the template count, not any template id.
   */
  private val CONNECTION_TEMPLATE_TAB_EVENT = GROUP.registerVarargEvent("connection.template.tab.reload",
                                                                        NUMBER_OF_CONNECTION_TEMPLATES)

  /**
   * Logs which template a new data source was created from.
   */
  private val DATA_SOURCE_CREATED_FROM_TEMPLATE_EVENT = GROUP.registerVarargEvent("connection.template.data.source.created",
                                                                                  CONNECTION_TEMPLATE_ID)

  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Shared by the three modification callbacks so they differ only in the kind passed.
   */
  private fun connectionTemplateModified(template: DataSourceTemplate<*>,
                                         type: ConnectionTemplateModificationType): Unit {
    CONNECTION_TEMPLATE_MODIFIED_EVENT.log(
      CONNECTION_TEMPLATE_ID.with(template.id),
      MODIFICATION_TYPE.with(type)
    )
  }

  /**
   * Logs the tab reload event with the given count and nothing else.
   */
  private fun connectionTemplatesTabRefreshed(numberOfCloudTemplates: Int): Unit {
    CONNECTION_TEMPLATE_TAB_EVENT.log(NUMBER_OF_CONNECTION_TEMPLATES.with(numberOfCloudTemplates))
  }

  private fun dataSourceCreatedFromTemplate(template: DataSourceTemplate<*>): Unit {
    DATA_SOURCE_CREATED_FROM_TEMPLATE_EVENT.log(CONNECTION_TEMPLATE_ID.with(template.id))
  }

  class Modification : ConnectionTemplatesSideTab.Listener {
    override fun templateAdded(template: DataSourceTemplate<*>): Unit {
      connectionTemplateModified(template, ConnectionTemplateModificationType.CREATED)
    }

    override fun templateRemoved(template: DataSourceTemplate<*>): Unit {
      connectionTemplateModified(template, ConnectionTemplateModificationType.REMOVED)
    }

    override fun templateModified(template: DataSourceTemplate<*>): Unit {
      connectionTemplateModified(template, ConnectionTemplateModificationType.MODIFIED_IN_DIALOG)
    }

    /**
     * Showing cloud templates is recorded as the tab reload event: 5 shown templates logs
     * number_of_connection_templates_in_cloud = 5.
     */
    override fun templatesFromCloudShown(numberOfShownTemplates: Int): Unit {
      connectionTemplatesTabRefreshed(numberOfShownTemplates)
    }
  }

  class CreateDataSource : DataSourceTemplateConfigurable.Listener {
    /**
     * Forwards straight to the creation helper with the template that was used.
     */
    override fun dsCreatedFromTemplate(template: DataSourceTemplate<*>): Unit {
      dataSourceCreatedFromTemplate(template)
    }
  }
}
