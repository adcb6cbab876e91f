/*
 * Wraps one node of a migration tree on one side, pairing a source-model node with an optional
 * editable element in a modifiable model, which is filled with copied properties, children and
 * source text. Children are built on demand by getChildren. Each child gets its editable element
 * from the family of its node's kind, under the editable element of the nearest ancestor whose
 * base has the kind of the node's parent. prepare fills that element and records it in a shared
 * map from source elements to editable ones. pullDeps reads the same map to find parents when it
 * creates editable copies of referenced objects that the editable side lacks.
 */
package com.intellij.database.model.migration

import com.intellij.database.Dbms
import com.intellij.database.explorer.structure.DvExtraNode
import com.intellij.database.explorer.structure.DvTreeImplantingLayer
import com.intellij.database.explorer.structure.DvTreeStructureService
import com.intellij.database.model.DasObject
import com.intellij.database.model.ModelLightCopier
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModTypedElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.model.basic.BasicView
import com.intellij.database.model.diff.DbDiffElement
import com.intellij.database.model.families.Family
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.meta.BasicMetaReference
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.util.sequences.emptyMatSequence
import com.intellij.openapi.components.service

class DbMigrationElement(
    private val request: DbMigrationRequest,
    private val side: DbMigrationTreeModel.Side,
    val parent: DbMigrationElement?,
    val base: BasicNode,
    val altElement: BasicModElement?,
) {
  /**
   * Target-side nodes and nodes that are not BasicElement get no editable element. If the matching
   * ancestor, its editable element or the family for the node's kind is missing, the result is
   * also null.
   */
  private fun createAltElement(basicNode: BasicNode): BasicModElement? = when {
    side == DbMigrationTreeModel.Side.TARGET -> null
    basicNode !is BasicElement -> null
    else -> getAltParentOfKind(basicNode.parent?.kind)?.altElement?.familyOf(basicNode.kind)?.createNewOne()
  }

  /**
   * Walks up from this element, itself included, and returns the first whose base is a
   * BasicElement of the given kind; a null kind or no match gives null.
   */
  private fun getAltParentOfKind(kind: ObjectKind?): DbMigrationElement? {
    if (kind == null) return null
    var current: DbMigrationElement? = this
    while (current != null) {
      if ((current.base as? BasicElement)?.kind == kind) return current
      current = current.parent
    }
    return null
  }

  /**
   * An element is a leaf when it has no children, or when it carries source text and is not a
   * view; views keep their children so that their trigger families can be listed.
   */
  private fun isAlwaysLeaf(e: BasicElement): Boolean {
    return !e.hasChildren() || (e is BasicSourceAware && e !is BasicView)
  }

  internal fun createChild(node: BasicNode): DbMigrationElement {
    return DbMigrationElement(request, side, this, node, createAltElement(node))
  }

  /**
   * Leaves yield nothing. For the top wrapper whose base is the parent of the first requested root
   * element, the requested elements themselves become the children, so only the selection is
   * shown. Otherwise children come from the project's tree layout layer: extra nodes are replaced
   * by their own children and implanted nodes are dropped. Under a view, only non-empty families
   * whose first object is a trigger are kept. Without a layout layer the list is empty.
   */
  fun getChildren(): List<DbMigrationElement> {
    if (base is BasicElement) {
      if (isAlwaysLeaf(base)) return emptyList()
      val requestedElements = request.getRoot(side).root.rootElements
      if (parent == null && requestedElements.first().let { it as BasicElement }.parent == base) {
        return requestedElements.map { createChild(it as BasicNode) }
      }
    }

    val treeLayer = request.project.service<DvTreeStructureService>().layoutLayer

    return (treeLayer?.childrenOf(base) ?: emptyMatSequence())
        .flatMap {
          when (it) {
            is DvExtraNode -> treeLayer?.childrenOf(it) ?: emptySequence()
            else -> sequenceOf(it)
          }
        }.filter { it !is DvTreeImplantingLayer.ImplantedNode }
        .filter { base !is BasicView || (it is Family<*> && it.isNotEmpty() && it.first().let { e -> e as DasObject }.kind == ObjectKind.TRIGGER) }
        .map { createChild(it) }
        .toList()
  }

  /**
   * For each non-internal reference that the editable element also has, resolves the target on
   * both sides. When the base target resolves and the editable one does not, a copy of the target
   * is created. Does nothing without an editable element.
   */
  fun pullDeps(index: Map<BasicElement, BasicModElement>) {
    if (base !is BasicElement) return
    if (altElement == null) return
    val baseMeta = BasicMetaUtils.getMetaObject(base)
    val altMeta = BasicMetaUtils.getMetaObject(altElement)
    baseMeta.references.forEach {
      if (it.isInternal) return@forEach
      val baseMetaRef = BasicMetaReference.asRef(it) ?: return@forEach
      val altMetaRef = altMeta.getReference(baseMetaRef.id) ?: return@forEach
      val baseTarget = BasicMetaUtils.resolve(base, baseMetaRef.referenceDesc, baseMetaRef.get(base))
      val altTarget = BasicMetaUtils.resolve(altElement, altMetaRef.referenceDesc, altMetaRef.get(altElement))
      if (baseTarget != null && altTarget == null) {
        instantiate(index, baseTarget)
      }
    }
  }

  /**
   * Finds the parent's editable element in the index or, failing that, creates it recursively up
   * the parent chain. The copy gets its children with sources and its properties filled without a
   * counterpart. Returns null when the chain ends before an indexed element or when the parent's
   * editable element has no family for the kind.
   */
  private fun instantiate(index: Map<BasicElement, BasicModElement>, base: BasicElement): BasicModElement? {
    val parent = base.parent ?: return null
    val element = index[parent] ?: instantiate(index, parent) ?: return null
    val family = element.familyOf(base.kind) ?: return null
    val alt = family.createNewOne()
    DbDiffElement.copyChildren(base, alt, true)
    fillAltElement(base, alt, null)
    return alt
  }

  /**
   * Records base to alt in the index before filling it. Children of non-container elements are
   * then copied, except triggers, and source text is copied only when withSources is set.
   */
  fun prepare(index: MutableMap<BasicElement, BasicModElement>, other: DbMigrationElement?, withSources: Boolean) {
    if (base !is BasicElement) return
    val alt = altElement ?: return
    index[base] = alt
    fillAltElement(base, alt, other)
    if (!DbDiffElement.isContainer(base)) {
      DbDiffElement.copyChildren(base, alt, withSources) {
        // triggers are not copied
        it != ObjectKind.TRIGGER
      }
    }
    if (withSources) {
      BasicMetaUtils.copySourceText(base, alt, true, true)
    }
    // Only the top wrapper links its editable element and that element's ancestors to the other
    // side's chain.
    if (other != null && parent == null) {
      fillAltElementUpward(index, other, withSources, request.isToDdl && request.sameDbms())
    }
    hackPgDefaultValue()
  }

  /**
   * In PostgreSQL-like models the first occurrence of the own schema prefix is removed from the
   * default, e.g. "nextval('s.seq')" with schema s becomes "nextval('seq')"; a quoted schema name, as PostgreSQL writes one that
   * needs quotes ("nextval('\"S\".seq')"), too.
   */
  private fun hackPgDefaultValue() {
    if (altElement !is BasicModTypedElement) return
    if (!altElement.model.dbms.`in`(Dbms.POSTGRES_LIKE)) return
    val def = altElement.defaultExpression ?: return
    val schema = (base as? BasicElement)?.schema?.name ?: return
    // The quoted form is used whenever it appears anywhere in the default; otherwise the bare
    // prefix is searched, and a default without it is left unchanged.
    val qualification = if (def.contains("\"$schema\".")) "\"$schema\"." else "$schema."
    val idx = def.indexOf(qualification)
    if (idx == -1) return
    val hackedDefault = def.substring(0, idx) + def.substring(idx + qualification.length)
    altElement.setDefaultExpression(hackedDefault)
  }

  /**
   * Links the editable element to the other side's base when one exists. Then it copies all
   * properties if both share a meta object, and only the matching ones otherwise.
   */
  private fun fillAltElement(base: BasicElement, altElement: BasicModElement, other: DbMigrationElement?) {
    (other?.base as? BasicElement)?.let {
      DbDiffElement.assignElement(it, altElement, false)
    }
    if (base.metaObject == altElement.metaObject) {
      ModelLightCopier.copyProperties(base, altElement, false, true)
    }
    else {
      BasicMetaUtils.copyMatchedProperties(base, altElement, other == null, false, true)
    }
  }

  /**
   * Climbs three parent chains in step (this base, the editable element and the other side's base)
   * and stops when the editable or the other chain ends. At each level it indexes the pair when a
   * base remains and links to the other base. When takeOriginServerVersion is set, roots get the
   * origin server version; prepare sets it for DDL targets of the same DBMS.
   */
  private fun fillAltElementUpward(index: MutableMap<BasicElement, BasicModElement>,
                                   other: DbMigrationElement,
                                   withSources: Boolean,
                                   takeOriginServerVersion: Boolean) {
    var b: BasicElement? = base as? BasicElement
    var alt = altElement
    var o: BasicElement? = other.base as? BasicElement ?: return
    while (alt != null && o != null) {
      if (b != null) {
        index[b] = alt
      }
      DbDiffElement.assignElement(o, alt, withSources)
      if (takeOriginServerVersion && alt is BasicModRoot && b is BasicRoot) {
        alt.serverVersion = b.serverVersion
      }
      b = b?.parent
      alt = alt.parent
      o = o.parent
    }
  }

  override fun toString(): String {
    return "DbMigrationElement(base=$base)"
  }
}
