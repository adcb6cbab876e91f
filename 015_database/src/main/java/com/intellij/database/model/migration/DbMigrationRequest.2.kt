package com.intellij.database.model.migration

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.diff.DbDiffElement
import com.intellij.database.model.migration.DbMigrationTreeModel.Side
import com.intellij.database.psi.DbDataSource
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.SearchPath
import com.intellij.ide.diff.DirDiffSettings
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Couple
import com.intellij.sql.database.SqlDataSource

class DbMigrationRequest(
  private val diffRootElements: Couple<DbDiffElement>,
  val options: DbMigrationOptions
) {
  val project: Project = getRoot(Side.ORIGIN).root.project
  private var swapped = false
  private val settings: DirDiffSettings = getRoot(Side.ORIGIN).root.settings

  val elementFilter: DbDiffElementFilter? = settings.customSettings["DB_DIFF_FILTER"] as? DbDiffElementFilter

  private val migrationOptionsService: DbMigrationOptionsService
    get() = project.service()

  /**
   * Updates this request's options and the project-level service, so the choice applies now and
   * persists for later migrations.
   */
  fun saveScriptingOptions(scriptingOptions: ScriptingOptions) {
    options.scriptingOptions = scriptingOptions
    migrationOptionsService.setScriptingOptions(scriptingOptions)
  }

  fun saveIgnoreImplicitObjects(value: Boolean) {
    options.setIgnoreImplicitObjects(value)
    migrationOptionsService.setIgnoreImplicitObjects(value)
  }

  fun saveIgnoreSourceCode(value: Boolean) {
    options.setIgnoreSourceCode(value)
    migrationOptionsService.setIgnoreSourceCode(value)
  }

  /**
   * Flipping the flag remaps every Side lookup, so the alt models are rebuilt for the new origin.
   */
  fun swap() {
    swapped = !swapped
    reinitializeAltModels()
  }

  /**
   * Only the current origin root is reinitialized; after a swap this is the second root element.
   */
  fun reinitializeAltModels() {
    reinitializeAltElement(getRoot(Side.ORIGIN))
  }

  private fun reinitializeAltElement(element: DbDiffElement) {
    element.root.reinitializeAltModel()
    element.reinitializeAltElement()
  }

  /**
   * When swapped, ORIGIN resolves to the second root and TARGET to the first.
   */
  private fun realSide(side: Side): Side = side.takeUnless { swapped } ?: side.opposite

  fun getRoot(side: Side): DbDiffElement = diffRootElements.let {
    when (realSide(side)) {
      Side.ORIGIN -> it.first
      Side.TARGET -> it.second
    }
  }

  fun getElement(side: Side): BasicElement = getRoot(side).value

  fun getAltElement(side: Side): BasicModElement? = getRoot(side).altElement

  fun getDataSource(side: Side): DbDataSource = getRoot(side).root.dataSource

  fun getTargetNamespace(): BasicNamespace? {
    val ds = getDataSource(Side.TARGET)
    val e = getRoot(Side.TARGET).value
    return DbImplUtilCore.getSearchPathObjectForSwitch(ds, e) as BasicNamespace?
  }

  fun getTargetSearchPath(): SearchPath? = ObjectPaths.searchPathOf(getTargetNamespace())

  /**
   * True when exactly one element was requested and it is not the origin root's own value, so the
   * diff compares a nested element rather than the root.
   */
  fun isComparingLeaves(): Boolean {
    val originRootDiffElement = getRoot(Side.ORIGIN)
    val requestedElements = originRootDiffElement.root.rootElements
    return requestedElements.size == 1 && requestedElements.first() != originRootDiffElement.value
  }

  /**
   * A target backed by an SqlDataSource means the migration writes into DDL files, not a live
   * database.
   */
  fun isToDdl(): Boolean = getDataSource(Side.TARGET).delegate is SqlDataSource

  fun sameDbms(): Boolean {
    val ods = getDataSource(Side.ORIGIN)
    val tds = getDataSource(Side.TARGET)
    return ods.dbms == tds.dbms
  }
}
