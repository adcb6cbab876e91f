/*
 * Runs performDetection, in order, on each identity passed to the fetchDataFlat callback.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity

internal suspend fun DbImportDataPreviewManager.performScheduledDetections(
  fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher,
) = fetcher.fetchDataFlat { data -> data.forEach { performDetection(it) } }
