/*
 * Logs a usage-statistics event when the session behind a file is switched to another session of
 * the same data source. log drops the call unless both sessions exist, share a data source and the
 * file maps to a client type. It then records the file's type, how many file clients the new
 * session holds, and that client's type when there is exactly one. Events go to SESSIONS_GROUP,
 * which getGroup also reports.
 */
package com.intellij.database.statistic

import com.intellij.database.console.client.DatabaseSessionClientWithFile
import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.util.DbImplUtil
import com.intellij.database.vfs.DbVFSUtils
import com.intellij.database.view.editors.DatabaseEditorUtil
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.vfs.VirtualFile

class SwitchSessionUsagesCollector : CounterUsagesCollector() {
  companion object {
    private enum class ClientType {
      GRID, CONSOLE, FILE
    }

    private enum class ClientCount {
      ZERO, ONE, MANY
    }

    /**
     * Order matters: console files are checked before table files, and any other database virtual
     * file yields null, which makes log skip the event; every remaining file counts as FILE.
     */
    private fun clientType(virtualFile: VirtualFile): ClientType? {
      return if (DbVFSUtils.isConsoleFile(virtualFile)) ClientType.CONSOLE
      else if (DatabaseEditorUtil.isTableFile(virtualFile)) ClientType.GRID
      else if (DbImplUtil.isDatabaseVirtualFile(virtualFile)) null
      else ClientType.FILE
    }

    private fun clientCount(clients: Array<DatabaseSessionClientWithFile>) = when (clients.size) {
      0 -> ClientCount.ZERO
      1 -> ClientCount.ONE
      else -> ClientCount.MANY
    }

    /**
     * Field order here must match the argument order passed to log below.
     */
    private val SWITCH_SESSION_EVENT = SESSIONS_GROUP.registerEvent("switched",
      EventFields.Enum<ClientType>("new_client_type"),
      EventFields.Enum<ClientCount>("cur_client_count"),
      EventFields.NullableEnum<ClientType>("cur_single_client_type"))

    // Only switches between sessions of the same data source are logged
    fun log(virtualFile: VirtualFile, oldSession: DatabaseSession?, newSession: DatabaseSession?) {
      if (oldSession == null || newSession == null) return
      if (oldSession.target.dataSource != newSession.target.dataSource) return
      // A null type marks a database virtual file that is neither a console nor a table, so no
      // event is sent.
      val type = clientType(virtualFile) ?: return
      val newClientType = type
      val clients = newSession.clientsWithFile
      val curClientCount = clientCount(clients)
      // singleOrNull gives null for zero or several clients, and clientType can also give null, so
      // the last field is set only for exactly one client of a known type.
      val curSingleClientType = clients.singleOrNull()?.let { clientType(it.virtualFile) }
      SWITCH_SESSION_EVENT.log(newClientType, curClientCount, curSingleClientType)
    }
  }

  override fun getGroup(): EventLogGroup = SESSIONS_GROUP
}
