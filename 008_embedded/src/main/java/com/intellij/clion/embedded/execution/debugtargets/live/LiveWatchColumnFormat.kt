package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

/** A column of the live watches table as kept in the workspace: its id and width, in the table's order. */
@Tag("column")
data class LiveWatchColumnFormat(
  @field:Attribute val name: String = "",
  @field:Attribute val width: Int = 0,
)
