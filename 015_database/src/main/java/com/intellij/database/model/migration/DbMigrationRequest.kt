/*
 * Holds the pair of diff root elements and the migration options for one migration, and maps tree
 * sides to roots through a swap flag, so ORIGIN and TARGET trade places after swap. Option setters
 * update both this request's options and the project-level options service. Derived properties
 * read the target data source and the roots. They give the target namespace and search path,
 * whether a single element is compared, and whether the target is a SQL script of the same DBMS.
 */
package com.intellij.database.model.migration

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.diff.DbDiffElement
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

class DbMigrationRequest(private val diffRootElements: Couple<DbDiffElement>,
                         val options: DbMigrationOptions) {
  /**
   * Runs before the swapped initializer, while that field still holds the JVM default false, so
   * this is read from the first diff root.
   */
  val project: Project = getRoot(DbMigrationTreeModel.Side.ORIGIN).root.project
  private var swapped = false
  private val settings: DirDiffSettings = getRoot(DbMigrationTreeModel.Side.ORIGIN).root.settings
  /**
   * Null when the settings hold no DbDiffElementFilter under this key.
   */
  val elementFilter: DbDiffElementFilter? = settings.customSettings["DB_DIFF_FILTER"] as? DbDiffElementFilter


  /**
   * Looked up on each access rather than stored.
   */
  private val migrationOptionsService
    get() = project.service<DbMigrationOptionsService>()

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
   * Toggling the flag exchanges the sides for every later getRoot call; alt models are then
   * rebuilt from the new origin root.
   */
  fun swap() {
    swapped = !swapped
    reinitializeAltModels()
  }

  fun reinitializeAltModels() {
    reinitializeAltElement(getRoot(DbMigrationTreeModel.Side.ORIGIN))
  }

  private fun reinitializeAltElement(element: DbDiffElement) {
    element.root.reinitializeAltModel()
    element.reinitializeAltElement()
  }

  private fun realSide(side: DbMigrationTreeModel.Side): DbMigrationTreeModel.Side {
    return if (swapped) side.opposite else side
  }

  /**
   * Example: after one swap, getRoot(ORIGIN) returns the second diff root, and after two swaps the
   * first one again.
   */
  fun getRoot(side: DbMigrationTreeModel.Side): DbDiffElement = when (realSide(side)) {
    DbMigrationTreeModel.Side.ORIGIN -> diffRootElements.first
    DbMigrationTreeModel.Side.TARGET -> diffRootElements.second
  }

  fun getElement(side: DbMigrationTreeModel.Side): BasicElement {
    return getRoot(side).value
  }

  fun getAltElement(side: DbMigrationTreeModel.Side): BasicModElement? {
    return getRoot(side).altElement
  }

  fun getDataSource(side: DbMigrationTreeModel.Side): DbDataSource {
    return getRoot(side).root.dataSource
  }

  /**
   * Resolved by DbImplUtilCore from the target data source and the target root's value.
   */
  val targetNamespace: BasicNamespace? get() {
    val ds = getDataSource(DbMigrationTreeModel.Side.TARGET)
    val e = getRoot(DbMigrationTreeModel.Side.TARGET).value
    return DbImplUtilCore.getSearchPathObjectForSwitch(ds, e) as BasicNamespace?
  }

  val targetSearchPath: SearchPath? get() = ObjectPaths.searchPathOf(targetNamespace)


  /**
   * True only when exactly one element is requested and it differs from the origin root's value;
   * several elements, or one equal to that value, give false.
   */
  val isComparingLeaves: Boolean get() {
    val originRootDiffElement = getRoot(DbMigrationTreeModel.Side.ORIGIN)
    val requestedElements = originRootDiffElement.root.rootElements
    return requestedElements.size == 1 && requestedElements.first() != originRootDiffElement.value // single element selected
  }

  /**
   * prepare combines this with sameDbms to decide whether the origin server version is copied to
   * editable roots.
   */
  val isToDdl: Boolean get() {
    return getDataSource(DbMigrationTreeModel.Side.TARGET).delegate is SqlDataSource
  }

  /**
   * Compares both sides' DBMS, so the result is the same before and after swap.
   */
  fun sameDbms(): Boolean {
    val ods = getDataSource(DbMigrationTreeModel.Side.ORIGIN)
    val tds = getDataSource(DbMigrationTreeModel.Side.TARGET)
    return ods.dbms == tds.dbms
  }
}
