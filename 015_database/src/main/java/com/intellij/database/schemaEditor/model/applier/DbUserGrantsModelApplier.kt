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

class DbUserGrantsModelApplier<G : Grants.Grant, U : BasicGrantee>
(
  val grantCtl: Grants.Controller<G, U>,
) : DbEditorModelBase.ApplierBase<U, DbUserGrantsModelState<G>>(ID) {

  override fun isEnabled(model: DbEditorModel<U, DbUserGrantsModelState<G>>, owner: ElementOwner, e: U?) = isEnabledImpl(model)

  override fun copyState(from: DbEditorModel<U, DbUserGrantsModelState<G>>, to: DbEditorModel<U, DbUserGrantsModelState<G>>) {
    super.copyState(from, to)
    to.state.editedPath = from.state.editedPath
    to.state.grants = from.state.grants.map { x -> GrantForObject<G>(x) }
  }

  override fun applyImpl(model: DbEditorModel<U, DbUserGrantsModelState<G>>, owner: ElementOwner, e: U) {

    applyGrants(model, model.controller.matcher.originalOwner?.find(model.identity) as U?, e, model.state.grantsIterable)
  }

  override fun resetImpl(model: DbEditorModel<U, DbUserGrantsModelState<G>>, owner: ElementOwner, e: U) {
    model.state.editedPath = ObjectPaths.of(e)

    val res = extractGrants(owner, grantCtl, e)
    // Sorting by object text, then by key text, gives the editor a stable order; differsFromImpl
    // compares unordered, so this order alone never marks the model as changed.
    res.sortWith(
      compareBy<GrantForObject<G>> { it.objText }
        .thenBy { items -> items.objKey.toString() }
    )

    model.state.grants = res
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

    val grantee = edited ?: u
    // prevKey identifies the grantee as it was before editing (the original when found, else u),
    // so grants keyed to an old name are still removed.
    val prevKey = grantCtl.withGrantee(grant, grantee)
    val reachable = u.reachable(BasicGrantsHolder::class.java)
    // A mutable copy is needed because convertGrants removes each item once a holder claims it.
    var mItems = items.toMutableList()

    // in every holder, drop the grantee's previous grants and add the edited ones
    for (holder in reachable) {

      val grants = holder.grants.toMutableSet()

      // The grantee's old grants are removed in every reachable holder, even ones that receive no
      // new items, so a permission dropped in the editor disappears there.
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
      .forEach { holder ->
        holder?.grants?.grantsForGranteeByTarget(u)?.forEach { gGrants ->
          val cur = gGrants.first()
          val target = grantCtl.findTarget(cur, holder, owner.resolveAssistant)

          val g = GrantForObject<G>(grantCtl)


          g.objKey = cur
          g.objKind = target?.kind ?: ObjectKind.NONE

          // When the target cannot be resolved, the text is built from the holder's qualified name
          // and the raw target text, for example "db" and "t1" give "db.t1". An empty qualifier
          // gives the raw text alone, and a blank target text gives "".
          g.objText = target?.let { qualified(grantCtl, it, u) } ?: run {
              val q = qualified(grantCtl, holder, u)
              val s = grantCtl.targetText(null, cur).nullize()
              s?.let { if (q.isEmpty()) s else "$q.$s" } ?: ""
          }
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
    val granteeGrant = grantCtl.withGrantee(grantCtl.create(), u)
    val res = mutableListOf<G>()

    // items that belong to this holder are consumed, so later holders don't get them
    val iterator = items.iterator()
    val dbms: Dbms = model.dbms
    while (iterator.hasNext()) {
      val item = iterator.next()
      val targetKey = item.objKey
      val project: Project = model.controller.project
      // Membership is decided by the item's text and the meta object of its id, so an item without
      // an id is matched by text alone.
      if (isInHolder(project, dbms, grantCtl, item.objText, item.objId?.metaObject, holder, u)) {
        iterator.remove()
        // Each grant starts from one grant that already carries the new grantee, and only its
        // target is replaced per item.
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
