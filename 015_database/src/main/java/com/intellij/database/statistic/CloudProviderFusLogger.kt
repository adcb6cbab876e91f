/*
 * Records usage statistics for cloud connection entries by turning callbacks into events in one
 * shared event group. Three listener classes each receive callbacks from a different place: the
 * config editor dialog, the connection storage and the cloud databases panel. Creations, removals
 * and dialog edits all go through one private helper, which logs a single modification event
 * tagged with its kind. Panel refreshes log a separate event that carries the number of databases
 * shown. The listeners hold no state, and all event definitions are registered once on the object.
 */
package com.intellij.database.statistic

import com.intellij.database.cloud.explorer.CloudConnectionData
import com.intellij.database.cloud.explorer.CloudConnectionDataStorage
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.database.view.ui.cloud.explorer.CloudDatabasesPanel
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.internal.statistic.utils.getPluginInfo

object CloudProviderFusLogger : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("db.cloud.explorer", 1)

  private enum class CloudModificationType {
    CREATED, MODIFIED_IN_DIALOG, REMOVED
  }

  private val MODIFICATION_TYPE = EventFields.Enum<CloudModificationType>("type")
  /**
   * Logged for every creation, dialog edit or removal, with the plugin info field attributing the
   * connection data's class to its plugin.
   */
  private val CLOUD_PROVIDER_MODIFIED_EVENT = GROUP.registerVarargEvent("cloud.provider.modified",
                                                                        CLOUD_CONNECTION_ID,
                                                                        EventFields.PluginInfo,
                                                                        MODIFICATION_TYPE)

  private val NUMBER_OF_DATABASES = EventFields.Int("number_of_shown_databases")
  private val CLOUD_DATABASE_TAB_EVENT = GROUP.registerVarargEvent("cloud.provider.database.tab.refresh",
                                                                   CLOUD_CONNECTION_ID,
                                                                   NUMBER_OF_DATABASES)

  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Builds the modification event from the connection's id, the plugin that owns its runtime class
   * and the given kind.
   */
  private fun cloudProviderModified(connectionData: CloudConnectionData, type: CloudModificationType): Unit {
    CLOUD_PROVIDER_MODIFIED_EVENT.log(
      CLOUD_CONNECTION_ID.with(connectionData.id),
      EventFields.PluginInfo.with(getPluginInfo(connectionData.javaClass)),
      MODIFICATION_TYPE.with(type)
    )
  }

  class ConfigEditor : DatabaseConfigEditor.Listener {
    override fun applied(target: Any, isNew: Boolean): Unit {
      // Applying a new object is not counted as an edit, so only changes to existing entries
      // produce MODIFIED_IN_DIALOG.
      if (isNew) return
      // The editor passes any applied object, so anything that is not CloudConnectionData is
      // ignored.
      val data = target as? CloudConnectionData ?: return
      cloudProviderModified(data, CloudModificationType.MODIFIED_IN_DIALOG)
    }
  }

  class Storage : CloudConnectionDataStorage.Listener {
    override fun cloudConnectionDataAdded(data: CloudConnectionData) = cloudProviderModified(data, CloudModificationType.CREATED)

    override fun cloudConnectionDataRemoved(data: CloudConnectionData) = cloudProviderModified(data, CloudModificationType.REMOVED)
  }

  class DatabaseTab : CloudDatabasesPanel.Listener {
    /**
     * The count is logged as passed: a refresh showing 3 databases logs number_of_shown_databases
     * = 3 alongside the connection id.
     */
    override fun refreshPanel(cd: CloudConnectionData, numberOfShownDatabases: Int): Unit {
      CLOUD_DATABASE_TAB_EVENT.log(
        CLOUD_CONNECTION_ID.with(cd.id),
        NUMBER_OF_DATABASES.with(numberOfShownDatabases)
      )
    }
  }
}
