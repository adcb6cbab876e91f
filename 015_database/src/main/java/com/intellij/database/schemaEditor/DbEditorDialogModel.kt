/*
 * Collects, for a schema-editor dialog, what its edits change by comparing each identity cached in
 * the target element owner with its match in the matcher's original owner. The dialog model feeds
 * that comparison to a refactoring handler (paths to include, scope and focus changes), to a
 * modified flag, to virtual-element remove/add lists, and to a set of original/edited element
 * deltas. The companion methods take the owners and controller as arguments, so they also work
 * without a dialog instance. They share the controller's modified cache, which
 * `fillCorrespondence` queries for every cached model before it builds deltas.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.editor.DialogBootstrapper
import com.intellij.database.model.DasObject
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.ModelFun
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicDataObject
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicMajorObject
import com.intellij.database.model.basic.BasicMateNamespace
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.basic.VmElement
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.script.generator.DefaultScriptingOptions
import com.intellij.database.script.generator.ScriptGenerator
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.util.BasicPaths
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.ObjectPaths
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Pair
import java.util.function.Predicate

open class DbEditorDialogModel(bootstrapper: DialogBootstrapper) : Disposable {
  val modelController = bootstrapper.controller
  private val myMatcher = bootstrapper.elementMatcher
  val targetOwner = bootstrapper.targetElementOwner
  val identity = bootstrapper.elementIdentity
  val editorModel = bootstrapper.model

  /**
   * Read on each request rather than captured once, because the controller is handed a lambda that
   * calls it; assigning a new supplier later changes the options the controller gets.
   */
  var supplier: () -> ScriptingOptions = { DefaultScriptingOptions }

  init {
    modelController.setScriptingOptions { supplier() }
  }


  /**
   * Tells the handler which existing paths the edit touches and, for a new element, which path to
   * focus.
   */
  fun fillContext(handler: DatabaseRefactoringHandler) {
    val localDataSource = handler.dataSource

    val matcher = modelController.matcher
    val originalOwner = matcher.originalOwner

    val original = originalOwner?.find(identity)
    // Namespace-kind elements whose data source tracks namespaces swap scope: the original path,
    // if there is one, leaves the scope and the target path (created if needed) joins it and is
    // included.
    if (identity.metaObject.kindOf(BasicMateNamespace::class.java) && localDataSource.shouldTrackNamespaces()) {
      val src = BasicPaths.of(original)
      val tgt = BasicPaths.of(targetOwner.findOrCreate(identity))!!
      if (src != null) handler.scopeUpdater.toRemove(src)
      handler.scopeUpdater.toAdd(tgt)
      handler.include(tgt)
    }
    else {
      // A new element has no original path of its own, so its original parent is included instead;
      // that parent may be null.
      if (original == null) {
        val targetParentId = myMatcher.getParent(identity)
        if (targetParentId != null) {
          val originalParent = originalOwner?.find(targetParentId)
          handler.include(originalParent)
        }
      }
      else {
        handler.include(original)
        if (original is BasicMajorObject) {
          val target = targetOwner.find(identity)
          if (target != null) {
            val originName = original.naturalName
            val targetName = (target as? BasicMajorObject)?.naturalName
            // A major object whose natural name changed is included under both names, for example
            // the original at `t1` plus the target path at `t2`; this happens only when both names
            // are non-null.
            if (originName != null && targetName != null && targetName != originName) {
              handler.include(ModelFun.getObjectPath(target))
            }
          }
        }
      }
    }
    // This runs after either branch, so new namespaces get focus too.
    if (original == null) {
      handler.setElementToFocus(BasicPaths.of(targetOwner.findOrCreate(identity)))
    }
  }

  /**
   * True on the first cached identity that was created, dropped, or has a structure model that the
   * modified cache reports as changed; false when nothing is cached.
   */
  fun isModified(): Boolean {
    val controller = modelController
    val matcher = controller.matcher
    val modCache = controller.modifiedCache
    val originalOwner = matcher.getOriginalOwner()
    for (identity in targetOwner.getCached()) {
      val model = controller.getStructureNodeModel(identity)
      val original = originalOwner?.find(identity)
      val existed = original != null
      val exists = !targetOwner.isDropped(identity)
      if (existed != exists) return true
      if (model != null && modCache.isModified(model)) {
        return true
      }
    }
    return false
  }

  /**
   * Each virtual element whose original and target differ yields its original under the original
   * parent's path in `toRemove` and its target under the target parent's path in `toAdd`. A
   * modified one therefore appears in both lists. A side without a parent is left out.
   */
  fun collectChangesInVm(localDataSource: LocalDataSource, toRemove: MutableList<Pair<ObjectPath, VmElement?>>, toAdd: MutableList<Pair<ObjectPath, VmElement?>>) {
    val generator = ScriptGenerators.forDbms(localDataSource.dbms)
    val originalOwner = myMatcher.originalOwner
    for (identity in targetOwner.cached) {
      val vmId = ElementIdentity.tryCast(identity, VmElement::class.java) ?: continue

      val parent = myMatcher.getParent(vmId)

      val orig = originalOwner?.find(vmId)
      val origParent = if (orig != null && parent != null) originalOwner?.find(parent) else null

      val tgt = targetOwner.find(vmId)
      val tgtParent = if (tgt != null && parent != null) targetOwner.find(parent) else null

      // vm objects is simple like this
      if (tgt != null && orig != null && generator.isEqual(orig, tgt, DefaultScriptingOptions)) continue

      if (orig != null && origParent != null) {
        val pair = Pair.create<ObjectPath, VmElement?>(ObjectPaths.of<DasObject?>(origParent)!!, orig)
        toRemove.add(pair)
      }
      if (tgt != null && tgtParent != null) {
        val pair = Pair.create<ObjectPath, VmElement?>(ObjectPaths.of<DasObject?>(tgtParent)!!, tgt)
        toAdd.add(pair)
      }
    }
  }

  fun fillCorrespondence(correspondence: MutableSet<ElementDelta<*>?>, filter: Predicate<ElementIdentity<*>?>?) {
    fillCorrespondence(correspondence, myMatcher.originalOwner, targetOwner, modelController, filter)
  }

  open suspend fun waitBackgroundTasks(): Boolean {
    return modelController.transactionManager.waitAllFinished()
  }

  override fun dispose() {
  }

  companion object {
    /**
     * The cache is primed first so every modified check below sees all models. Root kinds, data
     * objects, elements missing on both sides and filtered-out identities add nothing. An element
     * present on both sides needs an object model state to be recorded.
     */
    fun fillCorrespondence(correspondence: MutableSet<ElementDelta<*>?>, originalOwner: ElementOwner?, targetOwner: ElementOwner, controller: DbEditorModelController, filter: Predicate<ElementIdentity<*>?>?) {
      fillModelCache(controller, targetOwner)
      for (identity in targetOwner.getCached()) {
        if (filter != null && !filter.test(identity)) continue
        if (identity.getMetaObject().kindOf(BasicRoot::class.java)) continue

        val original = originalOwner?.find(identity)
        val target = targetOwner.find(identity)
        if (original == null && target == null) continue
        if (original is BasicDataObject || target is BasicDataObject) continue
        if (original != null && target != null) {
          val objectModelState = controller.getObjectModelState(identity)
          if (objectModelState == null) continue
          val state = objectModelState
        }

        // Records the ancestor chain before the pair itself; when one side is null the walk adds
        // nothing, so the next line alone records a created or dropped element.
        fillCorrespondence(original, target, correspondence)
        correspondence.add(ElementDelta.create(original, target))
      }
    }

    /**
     * Queries the modified cache for every cached identity; the results are discarded, so only
     * what the queries leave in the cache matters.
     */
    fun fillModelCache(controller: DbEditorModelController, targetOwner: ElementOwner) {
      for (identity in targetOwner.getCached()) {
        fillModifiedCache(controller, identity)
      }
    }

    private fun fillModifiedCache(controller: DbEditorModelController, identity: ElementIdentity<*>) {
      val model = controller.getStructureNodeModel(identity)
      if (model != null) {
        controller.getModifiedCache().isModified(model)
      }
    }

    /**
     * Picks the interesting identity of the deepest meta kind. A later candidate replaces the
     * current one only if its meta differs and is at least as deep, so the first of each kind
     * wins. Example: current table at depth 2, a column at depth 3 replaces it, while another
     * table or a schema at depth 1 does not.
     */
    fun findSearchPathExample(targetOwner: ElementOwner, controller: DbEditorModelController, filter: Predicate<ElementIdentity<*>?>?): ElementIdentity<*>? {
      var res: ElementIdentity<*>? = null
      for (identity in targetOwner.getCached()) {
        if (filter != null && !filter.test(identity)) continue
        if (identity.getMetaObject().kindOf(BasicRoot::class.java)) continue

        if (isInterestingObject(controller, identity, targetOwner)) {
          val m1 = if (res != null) res.getMetaObject() else null
          val m2 = identity.getMetaObject()
          if (m1 != m2 && (m1 == null || BasicMetaUtils.getDepth(m1!!) <= BasicMetaUtils.getDepth(m2))) res = identity
        }
      }
      return res
    }

    /**
     * Requires an object model, then counts creation, drop or a reported modification as
     * interesting.
     */
    private fun isInterestingObject(controller: DbEditorModelController, identity: ElementIdentity<*>, targetOwner: ElementOwner): Boolean {
      val model = controller.getObjectModel(identity)
      if (model == null) return false
      val targetExists = targetOwner.find(identity) != null
      val original = targetOwner.original
      val sourceExists = original != null && original.find(identity) != null
      return (targetExists != sourceExists) || controller.getModifiedCache().isModified(model)
    }


    /**
     * Pairs original and edited ancestors level by level, skipping ROOT levels but continuing
     * above them. It stops when either side runs out.
     */
    private fun fillCorrespondence(orig: BasicElement?, edited: BasicElement?, correspondence: MutableSet<ElementDelta<*>?>) {
      var orig = orig
      var edited = edited
      while (orig != null && edited != null) {
        if (orig.getKind() == ObjectKind.ROOT) {
          orig = orig.getParent()
          edited = edited.getParent()
          continue
        }
        // A pair already in the set means an earlier walk has recorded this chain upward, so
        // stopping here keeps each ancestor pair to one insertion.
        if (!correspondence.add(ElementDelta.create(orig, edited))) break
        orig = orig.getParent()
        edited = edited.getParent()
      }
    }
  }
}
