/*
 * Watches the models behind an element owner's elements and turns each batch of model changes into
 * sets of element identities passed to onChanged. The constructor subscribes to the model of every
 * cached element and of each element added later, once per model, and dispose unsubscribes. A
 * created element may take over the identity of a vanished element at the same path, ignoring name
 * case, and removals that a subclass blocks are reported as modifications instead.
 */
package com.intellij.database.schemaEditor.owner

import com.intellij.database.model.DasObject
import com.intellij.database.model.ModelUtil
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModelListener
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.ObjectPaths
import com.intellij.openapi.Disposable
import com.intellij.util.containers.CollectionFactory
import com.intellij.util.containers.MultiMap

import it.unimi.dsi.fastutil.Hash
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenCustomHashMap

import java.util.concurrent.ConcurrentMap

abstract class MutableElementOwnerSynchronizer(ow: ElementOwner) : Disposable.Default {
  private val owner : ElementOwnerImpl = ow as ElementOwnerImpl
  /**
   * Weak keys let a model be collected without dispose; the Boolean only marks that the listener
   * is attached.
   */
  private val listenedModels: ConcurrentMap<BasicModModel, Boolean> = CollectionFactory.createConcurrentWeakMap<BasicModModel, Boolean>()
  private val modelListener = object : BasicModelListener {
    override fun modified(created: Set<BasicElement>, modified: Set<BasicElement>, removed: Set<BasicElement>) {
      applyModelChanges(created, modified, removed)
    }
  }

  fun getOwner(): ElementOwner {
    return owner
  }

  init {
    for (e in owner.cached) {
      owner.findElement(e)?.let {
        addListener(it)
      }
    }
    owner.addListener(object : ElementOwner.ElementListener {
      override fun onAdded(e: BasicElement, id: ElementIdentity<*>) {
        addListener(e)
      }
    }, this)
  }

  private fun addListener(e: BasicElement) {
    val model = e.model
    if (model is BasicModModel) {
      // subscribe only once per model
      if (listenedModels.put(model, true) != true) {
        model.addListener(modelListener)
      }
    }
  }

  override fun dispose() {
    for (model in listenedModels.keys) {
      model.removeListener(modelListener)
    }
  }

  private fun applyModelChanges(created: Set<BasicElement>,
                                modified: Set<BasicElement>,
                                removed: Set<BasicElement>) {
    val modifiedIds = LinkedHashSet<ElementIdentity<*>>()
    val removedIds = LinkedHashSet<ElementIdentity<*>>()
    val createdIds = LinkedHashSet<ElementIdentity<*>>()
    // Groups cached identities by the path where each could reappear; the strategy puts paths
    // differing only in name case under one key, and the value sets drop duplicates while keeping
    // order.
    val incarnationsByPath = object : MultiMap<ObjectPath?, Id<*>>(Object2ObjectOpenCustomHashMap(insensitiveLevelStrategy)) {
      override fun createCollection(): MutableCollection<Id<*>> = LinkedHashSet()
    }
    if (!created.isEmpty()) {
      for (it in (owner.matcher as ElementMatcherImpl).cachedIds) {
        incarnationsByPath.putValue(possibleReincarnation(it), it)
      }
    }
    val reincarnated = HashSet<BasicElement>()
    for (e in created.sortedWith(ModelUtil.DISPLAY_ORDER_COMPARATOR)) {
      val possibleTargets = incarnationsByPath[ObjectPaths.of(e as DasObject)]
      // a created element takes over the identity of the only known element at its path that is gone
      val reincarnatedId = possibleTargets.singleOrNull {
        val r = owner.findElementImpl(it)
        r == null || r in removed
      }
      // singleOrNull yields null when no candidate, or more than one candidate, is gone, so an
      // ambiguous path makes e count as new.
      if (reincarnatedId != null) {
        val re = owner.findElementImpl(reincarnatedId)
        @Suppress("UNCHECKED_CAST")
        owner.remap(reincarnatedId as Id<BasicElement>, re, e)
        // The moved identity is reported as modified rather than created, and its old element is
        // remembered so the removal loop skips it.
        modifiedIds.add(reincarnatedId)
        if (re != null) reincarnated.add(re)
      }
      else {
        // Uses e's own identity, or a new one when its parent is identified and pulls e's kind;
        // otherwise e is not reported.
        findNewObjectId(e)?.let { createdIds.add(it) }
      }
    }
    // the outermost removed parent of an element whose removal must be blocked
    val blockedRemoval = HashSet<BasicElement>()
    for (r in removed) {
      if (r in blockedRemoval) continue
      val id = owner.findIdentity(r) ?: continue
      if (shouldBlockRemoval(id)) {
        // The sequence starts at r, so this picks the outermost removed element on r's chain; if
        // table T and its column C are both removed and C is blocked, T goes here.
        allParents(r).filter { it in removed }.lastOrNull()?.let { blockedRemoval.add(it) }
      }
    }

    for (e in removed) {
      if (e in reincarnated) continue
      val id = owner.findIdentity(e)
      if (id != null) {
        // An element is blocked when it or any parent is a blocked root, so the whole removed
        // subtree keeps its identities, now mapped to no element.
        val blocked = allParents(e).any { blockedRemoval.contains(it) }
        if (blocked) {
          owner.remap(id, e, null)
          modifiedIds.add(id)
        }
        else {
          removedIds.add(id)
        }
      }
    }

    for (e in modified) {
      owner.findIdentity(e)?.let {
        modifiedIds.add(it)
      }
    }

    // onChanged is skipped for batches that touch no identified element.
    if (createdIds.isNotEmpty() || modifiedIds.isNotEmpty() || removedIds.isNotEmpty()) {
      onChanged(createdIds, modifiedIds, removedIds)
    }
  }

  private fun allParents(r: BasicElement) = generateSequence(r) { it.parent }

  private fun findNewObjectId(e: BasicElement): ElementIdentity<*>? {
    owner.findIdentity(e)?.let {
      return it
    }
    return owner.findIdentity(e.parent)?.let { if (it.isPulled(e.metaObject)) owner.identify(e) else null }
  }

  abstract fun possibleReincarnation(id: ElementIdentity<*>): ObjectPath?

  abstract fun shouldBlockRemoval(id: ElementIdentity<*>): Boolean

  abstract fun onChanged(
    createdIds: Set<ElementIdentity<*>>,
    modifiedIds: Set<ElementIdentity<*>>,
    removedIds: Set<ElementIdentity<*>>
  )
}

/** Paths equal when their levels have the same kinds and names that differ at most in case. */
private val insensitiveLevelStrategy = object : Hash.Strategy<ObjectPath?> {
  override fun hashCode(o: ObjectPath?): Int {
    var h = 0
    var p = o
    while (p != null) {
      // Mixes each level's kind and lower-cased name from the leaf upward, so paths differing only
      // in case hash alike, as equals requires; a null path hashes to 0.
      h = h * 31 + p.kind.hashCode() * 17 + p.name.lowercase().hashCode()
      p = p.parent
    }
    return h
  }

  override fun equals(a: ObjectPath?, b: ObjectPath?): Boolean {
    var x = a
    var y = b
    while (x != null && y != null) {
      if (x.kind != y.kind || !x.name.equals(y.name, ignoreCase = true)) return false
      x = x.parent
      y = y.parent
    }
    // Both chains must end together, so a path never equals its own parent or child.
    return x == null && y == null
  }
}
