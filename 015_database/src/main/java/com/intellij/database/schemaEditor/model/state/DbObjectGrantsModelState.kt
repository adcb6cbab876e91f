/*
 * Holds the grants-per-user list for an editor model state; setGrants replaces it and calls
 * modified() only when the new collection differs.
 */
package com.intellij.database.schemaEditor.model.state

import com.intellij.database.model.properties.Grants
import com.intellij.database.schemaEditor.GrantForUser
import com.intellij.database.schemaEditor.model.DbEditorModelBase
import com.intellij.database.util.ObjectPath

class DbObjectGrantsModelState<G : Grants.Grant> : DbEditorModelBase.StateBase() {
  private val myGrants: MutableList<GrantForUser<G>> = ArrayList()

  var editedPath: ObjectPath? = null

  /**
   * Builds a new list by passing each stored entry through the GrantForUser constructor.
   */
  val grants: List<GrantForUser<G>>
    get() = myGrants.map { GrantForUser(it) }

  /**
   * Returns the backing list itself, so callers see later changes to it.
   */
  val grantsIterable: Iterable<GrantForUser<G>>
    get() = myGrants

  fun setGrants(res: Collection<GrantForUser<G>>) {
    // An equal collection returns here, so no modification is reported.
    if (myGrants == res) return
    myGrants.clear()
    myGrants.addAll(res.map { GrantForUser(it) })
    modified()
  }
}
