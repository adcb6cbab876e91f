/*
 * Holds a tri-state "include all" checkbox for the migration tree and supplies its icon and
 * tooltip. click cycles the state and writes the outcome to the last node of every divider mapping
 * path. update recomputes the state from the root's included and total mapping counts.
 */
package com.intellij.database.model.migration

import com.intellij.database.DatabaseBundle
import com.intellij.icons.AllIcons

import javax.swing.Icon

class SdForallCheckbox {
  enum class State {
    UNSELECTED,
    SELECTED,
    UNDEFINED
  }

  var state: State = State.SELECTED

  val icon: Icon
    get() = when (state) {
      State.UNSELECTED -> AllIcons.Diff.GutterCheckBox
      State.SELECTED   -> AllIcons.Diff.GutterCheckBoxSelected
      State.UNDEFINED  -> AllIcons.Diff.GutterCheckBoxIndeterminate
    }

  val tooltip: String
    get() = when (state) {
      State.UNSELECTED -> DatabaseBundle.message("migration.window.include.all.action")
      State.SELECTED   -> DatabaseBundle.message("migration.window.exclude.all.action")
      State.UNDEFINED  -> DatabaseBundle.message("migration.window.include.all.action")
    }

  fun click(model: DbMigrationTreeModel) {
    state = when (state) {
      State.UNSELECTED -> State.SELECTED
      State.SELECTED   -> State.UNSELECTED
      // An indeterminate box becomes fully selected, so one click always includes everything.
      State.UNDEFINED  -> State.SELECTED
    }
    changeAllCheckboxes(model, state == State.SELECTED)
  }

  private fun changeAllCheckboxes(model: DbMigrationTreeModel, selected: Boolean) {
    model.dividerMapping.forEach {
      it.path.last().included = selected
    }
  }

  fun update(migrationTree: DbMigrationTreeModel) {
    val root = migrationTree.rootNode
    // With 5 mappings, 0 included gives UNSELECTED, 5 gives SELECTED and 3 gives UNDEFINED. With
    // no mappings at all, the 0 branch is checked first, so the result is UNSELECTED.
    state = when (root.includedChildrenMappingCount) {
        0 -> State.UNSELECTED
        root.childrenMappingCount-> State.SELECTED
        else -> State.UNDEFINED
    }
  }
}
