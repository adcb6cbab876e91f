/*
 * Collects the string literals a project passes as the first argument to the known listener bind
 * function, as exact authorities. The list is cached per project until Rust PSI changes.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.Authority
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import org.ixbetec.cargo.project.model.cargoProjects
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.core.psi.RsCallExpr
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.ext.stringValue
import org.ixbetec.lang.core.resolve.knownItems

internal fun findBindAddresses(project: Project): List<Authority.Exact> =
  CachedValuesManager.getManager(project).getCachedValue(project) {
    // Only the first Cargo project is consulted. With none, or with no bind function among its
    // known items, the result is an empty list.
    val cargoProject = project.cargoProjects.allProjects.firstOrNull()
    val knownItems = cargoProject?.let { it.knownItems }
    val bind = knownItems?.tokioTcpListenerBind
    val list = if (cargoProject != null && knownItems != null && bind != null) {
      // Each reference is mapped to its nearest call expression strictly above the reference
      // element.
      ReferencesSearch.search(bind, GlobalSearchScope.projectScope(project))
        .findAll().mapNotNull { ref ->
          val callExpr: RsCallExpr? = PsiTreeUtil.getParentOfType(ref.element, RsCallExpr::class.java, true)
          // Only a string literal in first position counts, so an address held in a variable or
          // built at runtime yields nothing.
          callExpr?.valueArgumentList?.exprList?.getOrNull(0)?.let { argExpr ->
            (argExpr as? RsLitExpr)?.stringValue?.let { Authority.Exact(it) }
          }
        }
    } else emptyList()
    // The Rust-only modification tracker drops the cache on any Rust PSI change.
    CachedValueProvider.Result.create(
      list,
      listOf(PsiModificationTracker.getInstance(project).forLanguage(RsLanguage)))
  }
