package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.DataImporter

/**
 * Runs the import with [DataImporter].
 */
internal class DbImportRunnerImportStep(private val importer: DataImporter) {
  /**
   * Delegates to [DataImporter.importData]; a `null` result counts as failure.
   *
   * @return is success
   */
  suspend operator fun invoke(): Boolean = importer.importData() ?: false
}
