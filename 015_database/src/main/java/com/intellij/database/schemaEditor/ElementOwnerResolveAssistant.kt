/*
 * Resolves references inside an ElementOwner by first asking the original owner's resolve
 * assistant. Each hit is mapped into this owner by identity, through identify on one owner and
 * find on the other. The mapped values are then discarded, and the result comes from the inherited
 * DefaultResolveAssistant lookup. Name lookups under a data object are split in two: targets
 * outside the model tree are reached through owner identities and children, and the rest through
 * child roots found by walking the meta parent chain. getParent falls back to owner identities
 * when the model yields no parent.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicDataObject
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.families.Family
import com.intellij.database.model.families.HostFamily
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaReferenceDesc
import com.intellij.database.model.meta.BasicResolveAssistant
import com.intellij.database.model.meta.DefaultResolveAssistant
import com.intellij.database.model.meta.getFamily
import com.intellij.database.util.DasUtil
import com.intellij.openapi.util.Condition
import com.intellij.util.containers.JBIterable
import java.util.function.Predicate

class ElementOwnerResolveAssistant(owner: ElementOwner) : DefaultResolveAssistant() {
  val owner: ElementOwner

  init {
    this.owner = owner
  }

  /**
   * Null when the owner has no original, so every lookup then skips the pull-in step through its
   * safe calls.
   */
  private val originalAssistant: BasicResolveAssistant?
    get() = owner.original?.resolveAssistant

  // Maps every element found in the original owner into this owner.
  private fun pullIn(originals: Iterable<BasicElement?>?) {
    // A null sequence is ignored, and null elements make fromOriginal return null.
    originals?.forEach { fromOriginal(it) }
  }

  public override fun <T : BasicElement?> findAllById(root: BasicElement?,
                                                      objectId: Long,
                                                      meta: BasicMetaReferenceDesc<*, T>): JBIterable<T> {
    // toOriginal gives null when the owner has no original or root is null.
    pullIn(originalAssistant?.findAllById(toOriginal(root), objectId, meta))
    return super.findAllById(root, objectId, meta)
  }

  public override fun findAllById(root: BasicElement?, objectId: Long): JBIterable<BasicElement> {
    pullIn(originalAssistant?.findAllById(toOriginal(root), objectId))
    return super.findAllById(root, objectId)
  }

  public override fun <T : BasicElement?> findAllByNameInScope(root: BasicElement?,
                                                               name: String,
                                                               targets: Array<BasicMetaObject<out T>>): JBIterable<T> {
    pullIn(originalAssistant?.findAllByNameInScope(toOriginal(root), name, targets))
    if (root is BasicDataObject) {
      val byName = DasUtil.byName<BasicElement>(name)
      // targets not reachable through the model tree are looked up via the owner's identities
      val outside = JBIterable.of(*targets).filter<BasicMetaObject<out T>> { meta -> isOutsideModel(meta) }.toSet()

      // rootId is the starting identity that findChildren expands downward for every target.
      val rootId = owner.identify(root)
      // findChildren yields identities and owner.find turns them into elements, with misses
      // dropped by filterMap; only elements matching the name are kept.
      val fromOutside = JBIterable.from<BasicMetaObject<out T>>(outside)
        .flatten<ElementIdentity<*>> { findChildren(rootId, it) }
        .filterMap<BasicElement> { owner.find(it) }
        .filter(byName)
        .collect()

      // the remaining targets are searched within each child root of the data object
      val fromModel = JBIterable.of(*targets)
        .filter { !outside.contains(it) }
        .filterMap { getRoot(it) }
        .flatten<ElementIdentity<*>> { findChildren(rootId, it) }
        .filterMap<BasicRoot?> { e -> owner.find(e) as BasicRoot? }
        .flatten<T?> { childRoot -> super.findAllByNameInScope(childRoot!!, name, targets) }
        .collect()
      // Model hits come first and outside hits after; the casts are unchecked.
      @Suppress("UNCHECKED_CAST")
      return fromModel.append(fromOutside as Iterable<T?>) as JBIterable<T>
    }
    // Roots that are not data objects use only the inherited lookup.
    return super.findAllByNameInScope(root, name, targets)
  }

  public override fun <T : BasicElement?> findAllInScope(root: BasicElement?,
                                                         condition: Predicate<T>,
                                                         targets: Array<BasicMetaObject<out T>>): JBIterable<T> {
    pullIn(originalAssistant?.findAllInScope(toOriginal(root), condition, targets))
    return super.findAllInScope(root, condition, targets)
  }

  /**
   * Climbs meta parents until one can be cast to a BasicRoot meta, and returns null when the chain
   * ends first; a root meta returns itself.
   */
  private fun getRoot(meta: BasicMetaObject<*>): BasicMetaObject<BasicRoot>? {
    val root = meta.tryCast(BasicRoot::class.java)
    if (root != null) return root
    val parent = getParent(meta)
    return if (parent != null) getRoot(parent) else null
  }

  /**
   * Inside the model only if every step up to a ROOT kind is listed in its parent's children; a
   * missing parent or an index of -1 at any step marks it outside.
   */
  private fun isOutsideModel(meta: BasicMetaObject<*>): Boolean {
    if (meta.kind == ObjectKind.ROOT) return false
    val parent = getParent(meta)
    if (parent == null) return true
    val index = parent.children.indexOf(meta)
    return index == -1 || isOutsideModel(parent)
  }

  /**
   * If target is root's own meta, the result is root's identity cast by tryCast, which may be
   * null. Otherwise it first finds identities of target's meta parent, then asks the owner for
   * their children of kind target. It is empty when the chain ends without meeting root's meta.
   */
  private fun <T : BasicElement> findChildren(root: ElementIdentity<*>,
                                              target: BasicMetaObject<T>): JBIterable<ElementIdentity<T>?> {
    if (root.metaObject == target) return JBIterable.of<ElementIdentity<T>?>(ElementIdentity.tryCast<T>(root, target))

    val parent = getParent(target) ?: return JBIterable.empty<ElementIdentity<T>?>()
    val identities = findChildren(root, parent)
    return identities.flatten<ElementIdentity<T>> { id -> owner.getChildren(id, target) }
  }

  /**
   * Handles only host families. The family with the same meta on the host's original counterpart
   * goes through the original assistant, and the result is pulled in. f is returned unchanged on
   * every path.
   */
  public override fun <F : Family<*>?> access(f: F): F {
    val assistant = originalAssistant
    if (assistant == null) return f

    if (f !is HostFamily<*>) return f
    val hostFamily = f as HostFamily<*>

    val host = hostFamily.getHost()
    val orig = toOriginal(host)
    if (orig != null) {
      val family = orig.getFamily(hostFamily.getMetaObject())
      if (family != null) {
        val access = assistant.access<Family<*>?>(family)
        pullIn(access as Iterable<BasicElement>?)
      }
    }
    return f
  }

  /**
   * Meta parents come from the owner's matcher, not from the meta object itself.
   */
  fun getParent(meta: BasicMetaObject<*>?): BasicMetaObject<*>? {
    return owner.matcher.getMetaParent(meta)
  }

  /**
   * When the model gives no parent, the owner's identity tree is used; a parentless identity
   * yields null.
   */
  override fun getParent(e: BasicElement?): BasicElement? {
    val parent = super.getParent(e)
    if (parent == null && e != null) {
      val id = owner.identify(e)
      val parentId = owner.getParent(id)
      return if (parentId == null) null else owner.find(parentId)
    }
    return parent
  }

  private fun <T : BasicElement?> toOriginal(element: T?): T? {
    return convert<T>(owner, owner.original, element)
  }

  private fun <T : BasicElement?> fromOriginal(element: T?): T? {
    return convert(owner.original, owner, element)
  }

  /**
   * Maps an element between owners by identity, returning null if either owner or the element is
   * null, otherwise whatever to.find returns.
   */
  private fun <T : BasicElement?> convert(from: ElementOwner?,
                                          to: ElementOwner?,
                                          element: T?): T? {
    if (from == null || to == null || element == null) {
      return null
    }
    return to.find(from.identify(element))
  }
}
