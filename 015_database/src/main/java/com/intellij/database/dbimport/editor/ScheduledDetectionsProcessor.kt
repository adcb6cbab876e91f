/*
 * Returns processScheduledDetections as a function reference bound to this manager.
 */
package com.intellij.database.dbimport.editor

internal val DbImportDataPreviewManager.scheduledDetectionsProcessor get() = ::processScheduledDetections
