/*
 * Builds the selection that the introspection-level actions and their group work on, and writes
 * chosen levels into the local data source and the model. The selection is computed once per
 * update session from the data context. The level setters change levels inside model.modify and,
 * when a level is lowered, switch on an option in DatabaseViewOptions. introspect then refreshes
 * either the whole data source or just the selected schemas and databases.
 */
@file:JvmName("SetIntrospectionLevelActionKt")

package com.intellij.database.view.introspection

import com.intellij.database.actions.runDataSourceGeneralRefresh
import com.intellij.database.actions.runRegularRefresh
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.introspection.DBIntrospectorFeatures
import com.intellij.database.model.ModelFun
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicIntrospectableArea
import com.intellij.database.model.basic.BasicMajorObject
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModMultiLevelIntrospectableArea
import com.intellij.database.model.basic.BasicModMultiLevelRoot
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicMultiLevelIntrospectableArea
import com.intellij.database.model.basic.BasicMultiLevelRoot
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.properties.Level
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseViewOptions
import com.intellij.database.view.selectedElements
import com.intellij.database.view.selectedSingleNode
import com.intellij.database.view.selectionRelatedDataSources
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.util.containers.asJBIterable

import org.jetbrains.annotations.ApiStatus

internal fun obtainIntrospectableSelection(e: AnActionEvent): IntrospectableSelection {
  // Cached under IntrospectableSelection.key, so the group and every level action in one update
  // share a single computation.
  return e.updateSession.sharedData(IntrospectableSelection.key) { computeIntrospectableSelection(e.dataContext) }
}

private fun computeIntrospectableSelection(dataContext: DataContext): IntrospectableSelection {
  // Zero or several related data sources, a DBMS without multi-level introspection, or a non-local
  // data source all yield the empty selection.
  val ds = dataContext.selectionRelatedDataSources.singleOrNull() ?: return NothingIntrospectableSelection
  if (!DBIntrospectorFeatures.supportsMultilevelIntrospection(ds.dbms)) return NothingIntrospectableSelection
  // dsOnly holds only when the one selected node is the data source node itself.
  val dsOnly = dataContext.selectedSingleNode == ds
  val lds = ds.dataSource as? LocalDataSource ?: return NothingIntrospectableSelection

  val areas: Array<BasicMultiLevelIntrospectableArea>
  var enabled = false
  val currentDeclaredLevel: Level?
  var currentEffectiveLevel: Level? = null
  if (dsOnly) {
    val root = ds.modelRoot
    // A root that is not multi-level leaves areas empty, yet the selection stays enabled.
    areas = if (root is BasicMultiLevelRoot) arrayOf(root) else arrayOf()
    enabled = true
    currentDeclaredLevel = lds.introspectionLevel
    currentEffectiveLevel = currentDeclaredLevel
  }
  else {
    val elements = dataContext.selectedElements
    areas = elements.filter(BasicMultiLevelIntrospectableArea::class.java).toArray(emptyArray())
    // Every selected element must resolve to one of the selected areas: a schema plus a table in
    // it is enabled, while a table alone gives no areas and is disabled.
    enabled = areas.isNotEmpty() && elements.all { areas.contains(introspectableArea(it)) }

    // filterMap drops areas without an own level, and single() gives null unless exactly one
    // distinct level remains; L2 and L3 give null, while L2 plus an unset area give L2.
    currentDeclaredLevel = areas.asJBIterable().filterMap { it.explicitIntrospectionLevel }.unique().single()
    currentEffectiveLevel = elements.filterMap { ModelFun.effectiveExplicitIntrospectionLevel(it) }.unique().single()
  }
  return PreparedIntrospectableSelection(ds, dsOnly, areas, enabled, currentDeclaredLevel, currentEffectiveLevel)
}

/**
 * Climbs parents to the nearest introspectable area; a major object stops the climb and yields its
 * direct parent only if that is an area.
 */
private fun introspectableArea(element: BasicElement): BasicIntrospectableArea? {
  var current: BasicElement? = element
  while (current != null) {
    if (current is BasicIntrospectableArea) {
      return current
    }
    if (current is BasicMajorObject) {
      return current.parent as? BasicIntrospectableArea
    }
    current = current.parent
  }
  return null
}

internal fun getDefaultLevel(sel: PreparedIntrospectableSelection): Level? {
  val root = sel.ds.modelRoot as? BasicMultiLevelIntrospectableArea ?: return null
  // Uses the root's own level first, falling back to the data source's stored level.
  return root.explicitIntrospectionLevel ?: (sel.ds.dataSource as? LocalDataSource)?.introspectionLevel
}

/**
 * Stores the level on the data source and the multi-level root, then clears the own level of each
 * passed non-root area of this same model.
 */
internal fun setupIntrospectionLevelForRoot(dsn: DataSourceNode, newLevel: Level, areasToReset: Iterable<BasicIntrospectableArea>, project: Project?) {
  val lds = dsn.dataSource as? LocalDataSource
  if (lds != null) {
    val oldLevel = lds.introspectionLevel
    if (oldLevel != newLevel) {
      lds.introspectionLevel = newLevel
      // An old level of null counts as L3, so going from unset to L1 or L2 counts as lowering.
      if (newLevel < oldLevel ?: Level.L3 && project != null) {
        enableBluePillsIfWasNot(project)
      }
    }
    val model = dsn.getModel()
    if (model is BasicModModel) {
      model.modify(BasicModRoot::class.java) {
        if (it is BasicModMultiLevelRoot) {
          it.explicitIntrospectionLevel = newLevel
          for (area in areasToReset) {
            if (area is BasicModMultiLevelIntrospectableArea && area !is BasicRoot && area.getModel() === model) {
              area.explicitIntrospectionLevel = null
            }
          }
        }
      }
    }
  }
}

@ApiStatus.Internal
fun setupIntrospectionLevelForAreas(dsn: DataSourceNode, areas: Collection<BasicIntrospectableArea>, newLevel: Level, project: Project?) {
  val lds = dsn.dataSource as? LocalDataSource ?: return
  val model = dsn.getModel()
  if (model !is BasicModModel) return
  val root = model.root as? BasicMultiLevelRoot ?: return
  // Baseline for areas without an own level: the root's level, else the data source's, else L3.
  val rootLevel = root.explicitIntrospectionLevel
                  ?: lds.introspectionLevel
                  ?: Level.L3
  var reduced = false
  model.modify(BasicModMultiLevelRoot::class.java) {
    for (area in areas) {
      if (area is BasicModMultiLevelIntrospectableArea) {
        val oldLevel = area.explicitIntrospectionLevel
        area.explicitIntrospectionLevel = newLevel
        if (!reduced) {
          // Example: root at L3 and an unset area set to L2 gives L2 < L3, so reduced becomes true
          // and stays true for the remaining areas.
          reduced = newLevel < (oldLevel ?: rootLevel)
        }
      }
    }
  }

  if (reduced && project != null) {
    enableBluePillsIfWasNot(project)
  }
}

/**
 * The root is reset to the data source's stored level rather than null; other multi-level areas
 * lose their own level.
 */
internal fun resetIntrospectionLevel(dsn: DataSourceNode, areasToReset: Iterable<BasicIntrospectableArea>) {
  val lds = dsn.dataSource as? LocalDataSource ?: return
  val model = dsn.getModel()
  if (model !is BasicModModel) return
  model.modify(BasicModRoot::class.java) {
    for (area in areasToReset) {
      when (area) {
        is BasicModMultiLevelRoot -> area.explicitIntrospectionLevel = lds.introspectionLevel
        is BasicModMultiLevelIntrospectableArea -> area.explicitIntrospectionLevel = null
      }
    }
  }
}

/**
 * Does nothing when DatabaseViewOptions has not yet been created for the project.
 */
private fun enableBluePillsIfWasNot(project: Project) {
  (project.getServiceIfCreated(DatabaseViewOptions::class.java) ?: return).enableBluePillsIfWasNot()
}

private val BasicDatabase.root: BasicRoot?
  get() = this as? BasicRoot ?: this.parent as? BasicRoot


internal fun introspect(sel: PreparedIntrospectableSelection, project: Project) {
  // The regular refresh receives only the selected schemas and databases; other area kinds are
  // dropped.
  if (sel.dsOnly || sel.hasRoot) introspectWholeModel(sel.ds, project)
  else runRegularRefresh(project, sel.ds.dataSource, sel.areas.asList().filter { it is BasicSchema || it is BasicDatabase })
}

private fun introspectWholeModel(dsn: DataSourceNode, project: Project) {
  runDataSourceGeneralRefresh(project, dsn.dataSource)
}
