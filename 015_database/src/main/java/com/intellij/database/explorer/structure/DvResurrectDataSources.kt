/*
 * Command that restores the data sources removed by a DvDeleteDataSources, reusing that command's
 * list; its undo is the original delete command again.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.view.DataSourceNode

internal class DvResurrectDataSources(originalCommand: DvDeleteDataSources) : DvForestCommand(originalCommand) {
  internal val resurrectingDataSources = originalCommand.deletingDataSources

  override val displayName: String
    get() = "Recover ${resurrectingDataSources.size} data sources: " + resurrectingDataSources.joinToString(", ", transform = DataSourceNode::getDisplayName)

  override fun perform() {
    service.restoreDeletedDataSources(resurrectingDataSources)
  }

  override fun makeUndoCommand(): DvForestCommand? {
    return originalCommand
  }
}
