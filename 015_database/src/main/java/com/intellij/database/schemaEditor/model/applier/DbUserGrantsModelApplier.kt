/*
 * Edits the grants held by one grantee across every grants holder reachable from it. Reset gathers
 * the grantee's grants from those holders, one GrantForObject row per target, and sorts them.
 * Apply removes the grantee's previous grants from each holder and hands every edited row to the
 * holder whose position matches the row's object name or meta. The top-level helpers parse a
 * qualified SQL name into parts ordered from the target upward, then match those parts against a
 * holder's parent chain, bounded by the grantee's parent.
 */
package com.intellij.database.schemaEditor.model.applier

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicGrantee
import com.intellij.database.model.basic.BasicGrantsHolder
import com.intellij.database.model.meta.BasicMetaId
import com.intellij.database.model.properties.Grants
import com.intellij.database.model.properties.reachable
import com.intellij.database.schemaEditor.DbObjectGrantsEditorCore
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.collectPermissions
import com.intellij.database.schemaEditor.extractPermissions
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelBase
import com.intellij.database.schemaEditor.model.state.DbUserGrantsModelState
import com.intellij.database.schemaEditor.model.state.DbUserGrantsModelState.GrantForObject
import com.intellij.database.util.ObjectPaths
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbSqlUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.sql.psi.SqlReferenceExpression

class DbUserGrantsModelApplier<G : Grants.Grant, U : BasicGrantee>
(
  val grantCtl: Grants.Controller<G, U>,
) : DbEditorModelBase.ApplierBase<U, DbUserGrantsModelState<G>>(ID) {

  override fun isEnabled(model: DbEditorModel<U, DbUserGrantsModelState<G>>, owner: ElementOwner, e: U?) = isEnabledImpl(model)

  override fun copyState(from: DbEditorModel<U, DbUserGrantsModelState<G>>, to: DbEditorModel<U, DbUserGrantsModelState<G>>) {
    super.copyState(from, to)
    to.state.editedPath = from.state.editedPath
    to.state.setGrants(from.state.grants.map { x -> GrantForObject<G>(x) })
  }

  override fun applyImpl(model: DbEditorModel<U, DbUserGrantsModelState<G>>, owner: ElementOwner, e: U) {

    // The grantee from the original model, looked up by the model identity, marks which existing
    // grants to remove, so grants stored under the grantee's previous key are replaced.
    applyGrants(model, model.controller.matcher.originalOwner?.find(model.identity), e, model.state.grantsIterable)
  }

  override fun resetImpl(model: DbEditorModel<U, DbUserGrantsModelState<G>>, owner: ElementOwner, e: U) {
    model.state.editedPath = ObjectPaths.of(e)

    val res = extractGrants(owner, grantCtl, e)
    // Sorting by display text, then by key text, gives a stable row order after each reset;
    // differsFromImpl compares without regard to order, so the sort does not affect change
    // detection.
    res.sortWith(
      compareBy<GrantForObject<G>> { it.objText }
        .thenBy { items -> items.objKey.toString() }
    )

    model.state.setGrants(res)
  }

  override fun differsFromImpl(model: DbEditorModel<U, DbUserGrantsModelState<G>>, owner: ElementOwner, e: U) =
    !DbObjectGrantsEditorCore.equalsUnordered(model.state.grants, extractGrants(owner, grantCtl, e))

  private fun applyGrants(
    model: DbEditorModel<U, DbUserGrantsModelState<G>>,
    edited: U?,
    u: U,
    items: Iterable<GrantForObject<G>>,
  ) {
    val grant = grantCtl.create()

    // prevKey is built from the original grantee when one is found, otherwise from the edited one.
    val grantee = edited ?: u
    val prevKey = grantCtl.withGrantee(grant, grantee)
    val reachable = u.reachable(BasicGrantsHolder::class.java)
    // One mutable copy is shared by all holders: convertGrants removes each row it places, so a
    // row goes only to the first matching holder in reachable order.
    var mItems = items.toMutableList()

    // in every holder, drop the grantee's previous grants and add the edited ones
    for (h in reachable) {
      @Suppress("UNCHECKED_CAST")
      val holder = h as BasicGrantsHolder<G>
      val grants = holder.grants.toMutableSet()

      grants.removeIf { grantCtl.granteeStrategy.equals(prevKey, it) }
      grants.addAll(convertGrants(model, u, holder, mItems))

      holder.grants = holder.grants.with(grants)
    }
  }

  private fun extractGrants(
    owner: ElementOwner,
    grantCtl: Grants.Controller<G, U>,
    u: U
  ): MutableList<GrantForObject<G>> {
    val res = mutableListOf<GrantForObject<G>>()

    u.reachable(BasicGrantsHolder::class.java)
      .forEach { h ->
        @Suppress("UNCHECKED_CAST")
        val holder = h as BasicGrantsHolder<G>
        // Each group holds the grantee's grants on one target; its first grant serves as the key
        // and is used to resolve the target.
        holder.grants?.grantsForGranteeByTarget(u)?.forEach { gGrants ->
          val cur = gGrants.first()
          val target = grantCtl.findTarget(cur, holder, owner.resolveAssistant)

          val g = GrantForObject<G>(grantCtl)


          g.objKey = cur
          g.objKind = target?.kind ?: ObjectKind.NONE

          // With a resolved target, the text is its qualified name up to the grantee's parent.
          // Otherwise the holder's qualified name is joined with the raw target text. For example,
          // holder "db1" and target text "t" give "db1.t", an empty holder name gives "t", and an
          // empty target text gives "".
          g.objText = target?.let { qualified(grantCtl, it, u) } ?: run {
              val q = qualified(grantCtl, holder, u)
              val s = grantCtl.targetText(null, cur).nullize()
              s?.let { if (q.isEmpty()) s else "$q.$s" } ?: ""
          }
          // Stays null when the target is not resolved, so placement on apply then depends only on
          // the parsed text.
          g.objId = target?.let { owner.identify(it) }
          g.collectPermissions(gGrants)

          res.add(g)
        }
      }

    return res
  }

  private fun convertGrants(
    model: DbEditorModel<U, DbUserGrantsModelState<G>>,
    u: U,
    holder: BasicGrantsHolder<G>,
    items: MutableList<GrantForObject<G>>,
  ): MutableList<G> {
    // New grants are built on the edited grantee u, not on the original one, so they carry its
    // current key.
    val granteeGrant = grantCtl.withGrantee(grantCtl.create(), u)
    val res = mutableListOf<G>()

    // items that belong to this holder are consumed, so later holders don't get them
    val iterator = items.iterator()
    val dbms: Dbms = model.dbms
    while (iterator.hasNext()) {
      val item = iterator.next()
      val targetKey = item.objKey
      val project: Project = model.controller.project
      if (isInHolder(project, dbms, grantCtl, item.objText, item.objId?.metaObject, holder, u)) {
        iterator.remove()
        val targetGrant = grantCtl.withTargetFrom(granteeGrant, targetKey)
        item.extractPermissions(grantCtl, targetGrant, res)
      }
    }
    return res
  }

  companion object {
    val ID: BasicMetaId = BasicMetaId.create("USER_GRANTS_ID")
  }
}

/**
 * The grantee's parent bounds the name; parts above it are not expected in the text.
 */
fun isInHolder(project: Project, dbms: Dbms, grantCtl: Grants.Controller<*, *>, text: String, meta: BasicMetaObject<*>?, holder: BasicGrantsHolder<*>, u: BasicGrantee): Boolean =
  isInHolder(grantCtl, parse(text, dbms, project), meta, holder, u.parent)

private fun parse(text: String, dbms: Dbms, project: Project): List<String> {
  // Empty text and "server" yield no parts, which later matches only a ROOT holder.
  if (text.isEmpty() || "server" == text) return emptyList()
  val fragment = SqlPsiFacade.getInstance(project).createExpressionFragment(
    DbSqlUtil.getSqlDialect(dbms), null, null, text, false, true)
  // If the text does not parse as a reference, it is split on dots and reversed: "db.s.t" gives
  // [t, s, db].
  val ref = PsiTreeUtil.getChildOfType(fragment, SqlReferenceExpression::class.java) ?: return text.split('.').reversed()
  // Walks from the outermost reference through its qualifiers, so "db.s.t" also yields [t, s, db].
  return generateSequence(ref) { it.qualifierExpression as? SqlReferenceExpression }.map { it.name }.toList()
}

/**
 * @return the nearest grants-holder meta in the parent chain of [meta]; [meta] itself counts only if it holds its own grants
 */
private fun getHolderMeta(grantCtl: Grants.Controller<*,*>, meta: BasicMetaObject<*>?): BasicMetaObject<*>? {
  var tmp = meta
  while (tmp != null) {
    val obj = tmp.tryCast(BasicGrantsHolder::class.java)?.takeIf { it != meta || grantCtl.holdsItsGrants(it.newDataObject()) }
    if (obj != null) return obj
    tmp = tmp.parent
  }
  return null
}

/**
 * @param qName  parsed object name in order from target (lowest) up
 */
private fun isInHolder(grantCtl: Grants.Controller<*, *>, qName: List<String>, meta: BasicMetaObject<*>?, holder: BasicGrantsHolder<*>, parent: BasicElement?): Boolean {
  // A known meta pins the row to the nearest grants-holder kind above it; any other holder kind is
  // rejected.
  if (meta != null) {
    val holderMeta = getHolderMeta(grantCtl, meta)
    if (holderMeta != null) {
      if (holder.metaObject != holderMeta) return false
    }
  }
  if (DasUtil.isAncestor(holder, parent, false) && holder == parent && !grantCtl.holdsItsGrants(holder)) {
    // holder cannot be a grantsHolder for its container grants
    return false
  }
  if (qName.isEmpty()) return holder.kind == ObjectKind.ROOT

  // i counts the steps from the holder up to the grantee's parent, or up to the top when that
  // parent is not reached.
  var tmp: BasicElement? = holder
  var i = 0
  while (tmp != parent && tmp?.parent != null) {
    i++; tmp = tmp.parent
  }
  if (qName.size < i) {
    // holder can't be a target, but can be a grantsHolder
    return false
  }
  if (qName.size == i && !grantCtl.holdsItsGrants(holder)) {
    // it is a target, can't be grants holder
    return false
  }
  // Only the top i name parts are compared. For qName [t, s, db] with holder s under db under the
  // root, i=2, and [s, db] is matched upward from s.
  return match(grantCtl, holder, parent?.kind, qName.subList(qName.size - i, qName.size), 0)
}

/**
 * Compares name parts case-insensitively while climbing from g. It stops at the first element of
 * kind r (ROOT when r is null) or at null, and succeeds only if every part has been consumed.
 */
fun match(grantCtl: Grants.Controller<*, *>, g: BasicElement?, r: ObjectKind?, qName: List<String>, i: Int): Boolean {
  val stop = g?.kind == (r ?: ObjectKind.ROOT)
  return if (g == null || stop)
    qName.size <= i
  else
    namePart(grantCtl, g).equals(qName.getOrNull(i), ignoreCase = true) && (stop || match(grantCtl, g.parent, r, qName, i + 1))
}

/**
 * Builds a dotted name from e upward, stopping before an element of kind r or before the top
 * element, which has no parent. For example, table t in schema s in database d under the root
 * gives "d.s.t". When e itself is the boundary, its own name part is used.
 */
private fun qualified(grantCtl: Grants.Controller<*, *>, e: BasicElement, r: ObjectKind?): String {
  val res = StringBuilder()
  var cur: BasicElement? = e
  while (cur != null && cur.kind != r && cur.parent != null) {
    if (!res.isEmpty()) res.insert(0, '.')
    res.insert(0, namePart(grantCtl, cur))
    cur = cur.parent
  }
  if (res.isEmpty() && cur != null) {
    res.insert(0, namePart(grantCtl, cur))
  }
  return res.toString()
}

fun qualified(grantCtl: Grants.Controller<*, *>, e: BasicElement, u: BasicGrantee): String {
  return qualified(grantCtl, e, u.parent?.kind)
}

/**
 * Asks the controller for the element's text as a grant target, with no grant given.
 */
fun namePart(grantCtl: Grants.Controller<*, *>, cur: BasicElement): String {
  return grantCtl.targetText(cur, null)
}
