package com.intellij.database.schemaEditor

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicGrantsHolder
import com.intellij.database.model.properties.Grants
import com.intellij.database.model.properties.reachable

/** Reads and writes the grants on one object, grantee by grantee, for the object grants editor. */
object DbObjectGrantsEditorCore {
  /** The privileges each grantee has on the element, from the grants of the holders of its model. */
  @JvmStatic
  fun <G : Grants.Grant> extractGrants(owner: ElementOwner, ctl: Grants.Controller<G, *>, e: BasicElement): List<GrantForUser<G>> {
    val byGrantee = LinkedHashMap<Any, GrantForUser<G>>()
    for (holder in e.reachable(BasicGrantsHolder::class.java)) {
      @Suppress("UNCHECKED_CAST")
      for (g in (holder as BasicGrantsHolder<G>).grants) {
        if (ctl.findTarget(g, holder, owner.resolveAssistant) != e) continue
        val data = byGrantee.getOrPut(g.granteeKey) { GrantForUser(g.granteeKey.toString(), g) }
        data.collectPermissions(listOf(g))
      }
    }
    return byGrantee.values.toList()
  }

  /** The grants of the edited privileges on the element. */
  @JvmStatic
  fun <G : Grants.Grant> convertGrants(ctl: Grants.Controller<G, *>, e: BasicElement, items: Iterable<GrantForUser<G>>): List<G> {
    val res = mutableListOf<G>()
    for (item in items) {
      val base = item.userKey ?: continue
      item.extractPermissions(ctl, ctl.withTarget(base, e), res)
    }
    return res
  }

  /** Replaces the grants on the element in each holder of its model with the new ones. */
  @JvmStatic
  fun <G : Grants.Grant> applyGrants(ctl: Grants.Controller<G, *>, original: BasicElement?, e: BasicElement, newGrants: List<G>) {
    for (holder in e.reachable(BasicGrantsHolder::class.java)) {
      @Suppress("UNCHECKED_CAST")
      val h = holder as BasicGrantsHolder<G>
      if (!ctl.holdsItsGrants(h)) continue
      val keep = h.grants.filter { g -> newGrants.none { it.targetKey == g.targetKey } }
      h.grants = h.grants.with(keep + newGrants)
    }
  }

  /** Whether the lists hold the same items in any order. */
  @JvmStatic
  fun <T> equalsUnordered(a: Collection<T>, b: Collection<T>): Boolean = a.size == b.size && a.toSet() == b.toSet()
}
