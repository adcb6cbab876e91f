package com.intellij.database.view.introspection

import com.intellij.database.model.basic.BasicMultiLevelIntrospectableArea
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.properties.Level
import com.intellij.database.view.DataSourceNode
import com.intellij.openapi.util.Key

/** What the introspection level actions act on: the selection of the explorer, as one update session sees it. */
internal sealed interface IntrospectableSelection {
  companion object {
    val key: Key<IntrospectableSelection> = Key.create("IntrospectableSelection")
  }
}

/** No data source whose introspector knows levels is selected. */
internal data object NothingIntrospectableSelection : IntrospectableSelection

/** The selection has levels, but they can't be changed. */
internal data object DisabledIntrospectableSelection : IntrospectableSelection

/** The areas of one data source whose level the actions set (the data source itself when it alone is selected). */
internal class PreparedIntrospectableSelection(
  val ds: DataSourceNode,
  val dsOnly: Boolean,
  val areas: Array<BasicMultiLevelIntrospectableArea>,
  val enabled: Boolean,
  val currentDeclaredLevel: Level?,
  val currentEffectiveLevel: Level?,
) : IntrospectableSelection {
  /** Whether the model's root is one of the areas. */
  val hasRoot: Boolean get() = areas.any { it is BasicRoot }
}
