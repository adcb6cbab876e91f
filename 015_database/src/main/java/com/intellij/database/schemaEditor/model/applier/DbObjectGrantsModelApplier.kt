/*
 * Keeps an object's grants editor state in sync with a database element. Reset loads the element's
 * path and its grants into the state. Apply converts the edited per-user rows back into grants
 * through DbObjectGrantsEditorCore and writes them. Differs-from compares the state with freshly
 * extracted grants, ignoring order. Copying state wraps each row in a new GrantForUser rather than
 * reusing the source list, and the grants controller given to the constructor drives every
 * conversion.
 */
package com.intellij.database.schemaEditor.model.applier

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicGrantee
import com.intellij.database.model.meta.BasicMetaId
import com.intellij.database.model.properties.Grants
import com.intellij.database.schemaEditor.DbObjectGrantsEditorCore
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.GrantForUser
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelBase
import com.intellij.database.schemaEditor.model.state.DbObjectGrantsModelState
import com.intellij.database.util.ObjectPaths

class DbObjectGrantsModelApplier<G : Grants.Grant, U : BasicGrantee, E : BasicElement>
(val grantCtl: Grants.Controller<G, U>) : DbEditorModelBase.ApplierBase<E, DbObjectGrantsModelState<G>>(ID) {
  override fun copyState(from: DbEditorModel<E, DbObjectGrantsModelState<G>>, to: DbEditorModel<E, DbObjectGrantsModelState<G>>) {
    super.copyState(from, to)
    to.state.editedPath = from.state.editedPath
    to.state.setGrants(from.state.grants.map { grantForUser -> GrantForUser(grantForUser) })
  }

  override fun applyImpl(model: DbEditorModel<E, DbObjectGrantsModelState<G>>, owner: ElementOwner, e: E) {
    val newGrants = DbObjectGrantsEditorCore.convertGrants(grantCtl, e, model.state.grantsIterable)
    val originalOwner = model.controller.matcher.originalOwner
    // The element's counterpart in the matcher's original owner is found by the element's
    // identity; when there is no original owner, null is passed as the previous element.
    DbObjectGrantsEditorCore.applyGrants(grantCtl, originalOwner?.find(owner.identify(e)), e, newGrants)
  }

  override fun resetImpl(model: DbEditorModel<E, DbObjectGrantsModelState<G>>, owner: ElementOwner, e: E) {
    model.state.editedPath = ObjectPaths.of(e)
    model.state.setGrants(DbObjectGrantsEditorCore.extractGrants(owner, grantCtl, e))
  }

  /**
   * Comparison ignores order, so reordered but otherwise equal rows do not count as a change.
   */
  override fun differsFromImpl(model: DbEditorModel<E, DbObjectGrantsModelState<G>>, owner: ElementOwner, e: E) =
    !DbObjectGrantsEditorCore.equalsUnordered(model.state.grants, DbObjectGrantsEditorCore.extractGrants(owner, grantCtl, e))

  override fun isEnabled(model: DbEditorModel<E, DbObjectGrantsModelState<G>>, owner: ElementOwner, e: E?) = isEnabledImpl(model)

  companion object {
    val ID = BasicMetaId.create("OBJECT_GRANTS_ID")
  }
}
