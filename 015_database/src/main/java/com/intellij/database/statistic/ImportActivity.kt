/*
 * Records one data import as a structured IDE statistics activity, nested under a parent
 * import-dialog activity. `started` must run before `finished`, because it initializes the
 * lateinit `activity`. When no real dialog was supplied, `started` starts a placeholder dialog
 * activity. `finished` first logs a CSV-parameters stage for CSV sources. It then closes the
 * activity with the target DBMS and version, the source kind, timings and record counts from the
 * updater, and the result, and releases or closes the dialog activity. The companion object
 * registers the event fields, the activity and its CSV stage.
 */
package com.intellij.database.statistic

import com.intellij.database.Dbms
import com.intellij.database.csv.CsvFormat
import com.intellij.database.dbimport.DatabaseTableSource
import com.intellij.database.dbimport.ImportIndicatorUpdater
import com.intellij.database.dbimport.ImportInfo
import com.intellij.database.dbimport.ObjectsSource
import com.intellij.database.dbimport.ReaderTask
import com.intellij.database.dbimport.csv.CsvSource
import com.intellij.database.dbimport.editor.DbImportDialog
import com.intellij.database.psi.DbDataSource
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

internal class ImportActivity(
  val dialogActivity: DialogActivity,
  val fakeDialog: Boolean
) {
  /**
   * A null dialog activity is replaced by a fresh `DialogActivity` with `fakeDialog` set to true,
   * so `started` and `finished` manage that placeholder's lifecycle themselves.
   */
  constructor(dialogActivity: DialogActivity?) :
    this(dialogActivity ?: DialogActivity(), dialogActivity == null)

  /**
   * Assigned only in `started`, so calling `finished` earlier throws
   * `UninitializedPropertyAccessException`.
   */
  private lateinit var activity: StructuredIdeActivity

  private fun logSourceSettings(source: ReaderTask.Source) {
    if (source is CsvSource) {
      logCsvSettings(source)
    }
  }

  private fun logCsvSettings(source: CsvSource) {
    activity.stageStarted(CSV_IMPORT_EVENT) {
      listOf(
        VALUE_SEPARATOR.with(escapeSeparator(source.format.dataRecord.valueSeparator)),
        RECORD_SEPARATOR.with(escapeSeparator(source.format.dataRecord.recordSeparator)),
        FIRST_COLUMN_IS_HEADER.with(source.format.rowNumbers),
        FIRST_ROW_IS_HEADER.with(RowHeaderState.NO_HEADER.get(source.format))
      )
    }
  }

  /**
   * Makes separators fit the inline regex of the separator fields; for example, a tab becomes
   * backslash followed by t, and a single space becomes "<space>".
   */
  private fun escapeSeparator(s: String) = StringUtil.escapeStringCharacters(s)
    .replace(" ", "<space>")

  fun started(project: Project) {
    if (fakeDialog) {
      dialogActivity.started(project, DbImportDialog.InvocationType.NO_DIALOG)
    }
    // Paired with the `deref` call in `finished`.
    dialogActivity.ref()
    // Started as a child of the dialog activity, so `dialogActivity.activity` must already be
    // started at this point.
    activity = IMPORT_ACTIVITY.startedWithParent(project, dialogActivity.activity)
  }

  fun finished(
    updater: ImportIndicatorUpdater,
    info: ImportInfo,
    source: ReaderTask.Source,
    result: Result
  ) {
    // The CSV stage is logged before `activity.finished` so that it is recorded while the activity
    // is still open.
    logSourceSettings(source)

    val dataSource = info.context.dataSource
    val targetSource = dataSource as? DbDataSource
    val csvSource = source as? CsvSource

    // A target that is not a `DbDataSource` is reported as `Dbms.UNKNOWN` with version "0".
    activity.finished {
      listOf(
        DBMS with (targetSource?.dbms ?: Dbms.UNKNOWN),
        EventFields.Version with (targetSource?.version?.toString() ?: "0"),
        SOURCE_TYPE with SourceType.UNKNOWN.get(source),
        SOURCE_SIZE with (csvSource?.sizeInBytes ?: -1),
        EXISTING_TABLE with info.type.tableExists(),
        RESULT with result,
        INSERT_TIME with updater.insertingTime,
        READ_TIME with updater.readingTime,
        RECORDS with updater.lines,
        INVALID_RECORDS with updater.failedLines,
        SOURCE_SIZE with updater.size().toLong()
      )
    }
    dialogActivity.deref()
    // Only the placeholder created by the secondary constructor is closed here, since no real
    // dialog exists to close it.
    if (fakeDialog) {
      dialogActivity.closed(true)
    }
  }

  companion object {
    private val IMPORT_ID = EventFields.Long("import_id")
    private val DBMS = DatabaseUsagesCollectors.DbmsEventField("dbms")
    private val RESULT = EventFields.Enum<Result>("result")
    private val SOURCE_TYPE = EventFields.Enum<SourceType>("source_type")
    private val SOURCE_SIZE = EventFields.RoundedLong("source_size")
    private val EXISTING_TABLE = EventFields.Boolean("existing_table")
    private val READ_TIME = EventFields.Long("read_time_ms")
    private val INSERT_TIME = EventFields.Long("insert_time_ms")
    private val RECORDS = EventFields.RoundedLong("records")
    private val INVALID_RECORDS = EventFields.RoundedLong("invalid_records")
    /**
     * Registered as a child of the import dialog activity; the field array lists every field that
     * `finished` may report.
     */
    val IMPORT_ACTIVITY = IMPORT_GROUP.registerIdeActivity(
      "import", arrayOf(),
      arrayOf(DBMS, EventFields.Version, SOURCE_TYPE, SOURCE_SIZE, EXISTING_TABLE, READ_TIME, INSERT_TIME, RECORDS, INVALID_RECORDS, RESULT, SOURCE_SIZE),
      DialogActivity.IMPORT_DIALOG_ACTIVITY,
      true
    )

    // Separator values accepted by the validated separator fields
    private const val SEPARATOR_CHECKER = "\\\\[nt]|[,;|]|<space>|\\|\\|"

    private val VALUE_SEPARATOR = EventFields.StringValidatedByInlineRegexp(
      "value_separator",
      SEPARATOR_CHECKER
    )
    private val RECORD_SEPARATOR = EventFields.StringValidatedByInlineRegexp(
      "record_separator",
      SEPARATOR_CHECKER
    )
    private val FIRST_COLUMN_IS_HEADER = EventFields.Boolean("first_column_is_header")
    private val FIRST_ROW_IS_HEADER = EventFields.Enum<RowHeaderState>("first_row_is_header")
    /**
     * Stage of `IMPORT_ACTIVITY` that carries the CSV parsing settings emitted by
     * `logCsvSettings`.
     */
    private val CSV_IMPORT_EVENT = IMPORT_ACTIVITY.registerStage(
      "csv.import.parameters",
      IMPORT_ID, VALUE_SEPARATOR, RECORD_SEPARATOR,
      FIRST_ROW_IS_HEADER, FIRST_COLUMN_IS_HEADER
    )

    private enum class SourceType {
      CSV,
      DATABASE,
      CACHE,
      UNKNOWN;

      // Classifies by concrete source class: `ObjectsSource` counts as CACHE, and any class not
      // listed is UNKNOWN.
      fun get(source: ReaderTask.Source) = when (source) {
        is CsvSource -> CSV
        is DatabaseTableSource -> DATABASE
        is ObjectsSource -> CACHE
        else -> UNKNOWN
      }
    }

    private enum class RowHeaderState {
      NO_HEADER,
      AS_DATA_ROW,
      SEPARATE;

      /**
       * No header record gives NO_HEADER, a header record equal to the data record gives
       * AS_DATA_ROW, and any other header record gives SEPARATE.
       */
      fun get(format: CsvFormat) = when (format.headerRecord) {
        null -> NO_HEADER
        format.dataRecord -> AS_DATA_ROW
        else -> SEPARATE
      }
    }
  }
}
