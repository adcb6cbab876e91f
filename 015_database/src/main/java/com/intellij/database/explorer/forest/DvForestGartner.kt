package com.intellij.database.explorer.forest

import com.intellij.database.view.DataSourceNode

/** Keeps the forest's state as text: its folders, each with the data sources in it, a line each, indented by level. */
class DvForestGartner(private val forest: DvForest<DataSourceNode>) {
  fun exportState(out: StringBuilder) {
    forest.readTree {
      for (folder in forest.root.traversFolders().sortedBy { it.path ?: "" }) {
        val indent = "  ".repeat(folder.level)
        out.append(indent).append("folder ").append(folder.path ?: "/").append('\n')
        for (ref in folder.innerBushRefList) {
          out.append(indent).append("  data source ").append((ref.bush as? DataSourceNode)?.uniqueId ?: "?").append(' ').append(ref.displayName).append('\n')
        }
      }
    }
  }
}
