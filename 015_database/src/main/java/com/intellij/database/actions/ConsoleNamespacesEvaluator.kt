package com.intellij.database.actions

import com.intellij.database.psi.DbElement
import com.intellij.database.view.selectedDbElements
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.util.containers.JBIterable

/** What a console opens on: the database elements the context selects (the explorer's nodes, or the selected PSI elements). */
object ConsoleNamespacesEvaluator {
  @JvmStatic
  fun getElements(dataContext: DataContext, project: Project): JBIterable<DbElement> = dataContext.selectedDbElements
}
