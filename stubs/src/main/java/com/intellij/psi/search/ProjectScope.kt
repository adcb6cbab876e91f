// Stand-in for the host platform: the project's search scopes.
package com.intellij.psi.search

import com.intellij.openapi.project.Project

object ProjectScope {
  /** The files under the project's folder. */
  @JvmStatic
  fun getProjectScope(project: Project): GlobalSearchScope = GlobalSearchScope.projectScope(project)
}
