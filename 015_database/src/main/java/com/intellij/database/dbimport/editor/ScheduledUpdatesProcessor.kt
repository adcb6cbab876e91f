/*
 * Hands out processScheduledUpdates as a function reference bound to the receiver manager.
 */
package com.intellij.database.dbimport.editor

internal val DbImportDataPreviewManager.scheduledUpdatesProcessor get() = ::processScheduledUpdates
