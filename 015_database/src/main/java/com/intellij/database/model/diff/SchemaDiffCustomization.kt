package com.intellij.database.model.diff

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DbElement
import com.intellij.ide.diff.DirDiffSettings
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.sql.database.SqlDataSource
import com.intellij.util.containers.JBTreeTraverser

/**
 * This interface provides a way to pass additional options and
 * modify result elements set
 *
 **/
interface SchemaDiffCustomization {

  /**
   * It allows to modify the settings object.
   */
  fun modifySettings(project: Project, first: DbElement, second: DbElement, settings: DirDiffSettings)

  /**
   * Sometimes full elements' set requires additional filtering to exclude some elements from
   * schema definition. Implementation of this method allows to define such filtering
   */
  fun filterElementsBeforeGeneration(project: Project, dataSource: SqlDataSource, elements: JBTreeTraverser<BasicElement>): JBTreeTraverser<BasicElement>{
    // Returning the traverser unchanged makes this hook optional; implementations chain off the
    // previous customizer's result, so they should narrow rather than rebuild it.
    return elements
  }

  companion object {

    /**
     * JvmStatic exposes EP as a static getter so Java callers need no Companion qualifier.
     */
    @JvmStatic
    val EP: ExtensionPointName<SchemaDiffCustomization> = ExtensionPointName.create("com.intellij.database.schemaDiffCustomization")
  }
}
