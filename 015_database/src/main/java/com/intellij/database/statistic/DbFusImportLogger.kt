package com.intellij.database.statistic

import com.intellij.database.dbimport.editor.DbImportDialog
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicInteger

/**
 * Event group for import statistics, at version 13.
 */
internal val IMPORT_GROUP: EventLogGroup = EventLogGroup("db.import", 13)

/**
 * The import dialog's activity: started when the dialog shows, by how it was invoked, finished when the dialog has closed
 * (with OK or not) and the imports that hold it have finished.
 */
internal class DialogActivity {
  lateinit var activity: StructuredIdeActivity
    private set
  private lateinit var invocation: DbImportDialog.InvocationType
  // the dialog's own reference, released when it closes
  private val refCount = AtomicInteger(1)
  @Volatile private var ok = false

  fun started(project: Project?, invocation: DbImportDialog.InvocationType) {
    this.invocation = invocation
    activity = IMPORT_DIALOG_ACTIVITY.started(project)
  }

  fun ref() {
    refCount.incrementAndGet()
  }

  fun deref() {
    if (refCount.decrementAndGet() == 0) activity.finished { listOf(INVOCATION with invocation, OK with ok) }
  }

  fun closed(ok: Boolean) {
    this.ok = ok
    deref()
  }

  companion object {
    private val INVOCATION = EventFields.Enum<DbImportDialog.InvocationType>("invocation")
    private val OK = EventFields.Boolean("ok")
    val IMPORT_DIALOG_ACTIVITY = IMPORT_GROUP.registerIdeActivity("dialog", arrayOf(), arrayOf(INVOCATION, OK))
  }
}
