package com.intellij.database.introspection

import com.intellij.database.model.DasDataSource
import com.intellij.database.model.basic.BasicMultiLevelSchema
import java.nio.file.Path

/** Where an introspection of a data source reports to its user: the data source's notifier. */
interface DBIntrospectionContext {
  fun getUserNotifier(dataSource: DasDataSource): UserNotifier

  /** Tells the user of the levels the introspection chose by itself and of the diagnostic recordings' files. */
  interface UserNotifier {
    fun notifyLevelAutoSelection(databaseName: String, schemas: Collection<BasicMultiLevelSchema>)

    fun notifyDiagnosticMonitorFile(eventType: DiagnosticNotificationEventType, filePath: Path)
  }

  enum class DiagnosticNotificationEventType { DIAGNOSTIC_STARTED, DIAGNOSTIC_STOPPED }
}

/** Whether a name is given (neither null nor empty). */
fun String?.isNotEmpty(): Boolean = !isNullOrEmpty()
