/*
 * Lists the database view display options as toggles bound to the mutable view options of the view
 * taken from the action event. The whole list is rebuilt on each getChildren call. When the event
 * carries no database view, the group shows nothing. Toggles fall into four blocks in fixed order:
 * grouping, sorting, what to show, and detail decoration. Labelled separators precede the
 * grouping, filtering and detail blocks, and an unlabelled one precedes sorting.
 */
package com.intellij.database.view

import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.DvOptionToggleAction
import com.intellij.database.explorer.structure.DvViewOptions
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAware

internal class DatabaseViewOptionsGroup : ActionGroup(), DumbAware {

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    val treeModel = e?.getData(DatabaseView.DATABASE_VIEW_KEY)?.mutableViewOptions ?: return arrayOf()


    // The capacity only presizes the list; the block below adds 24 entries (4 separators and 20
    // toggles), and the list would grow past any capacity anyway.
    val actions = ArrayList<AnAction>(28).apply {

      // Structure Grouping
      add(Separator(DatabaseBundle.message("dv.option.separator.viewInGroups")))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.groupNamespacesOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.groupAuxObjectsOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.groupSchemaObjectsOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.groupObjectElementsOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.groupObjectsByPrefixOption))
      add(Separator())
      // Structure Sorting
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.separateRoutinesOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.unnestTableSubObjectsOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.useNaturalOrderOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.sortForestOption))

      // Content Filtering
      add(Separator(DatabaseBundle.message("dv.option.separator.whatToShow")))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.showAllNamespacesOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.showEmptyGroupsOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.showIntermediateOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.showGeneratedObjectsOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.showVirtualObjectsOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.showQueryFilesOption))

      // Display Decoration
      add(Separator(DatabaseBundle.message("dv.option.separator.details")))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.withCommentsNotDetailsOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.withIntrospectionTimeOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.withIntrospectionLevelsOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.withDetailLevelsOption))
      add(DvOptionToggleAction.of(treeModel, DvViewOptions.decorateForestBoldOption))

    }

    // A new array is built per call, and every toggle in it is bound to the same treeModel
    // instance taken from this event.
    return actions.toTypedArray()
  }
}
