/*
 * Keeps a user's per-object grants for the schema editor, copying entries both when they are
 * stored and when they are read through grants, so callers never share the stored objects.
 * setGrants and reset replace the whole list and call modified() only when the new content
 * differs, while grantsIterable exposes the live list without copying.
 */
package com.intellij.database.schemaEditor.model.state

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.properties.Grants
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.GrantData
import com.intellij.database.schemaEditor.model.DbEditorModelBase
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.util.NlsSafe

class DbUserGrantsModelState<G: Grants.Grant> : DbEditorModelBase.StateBase() {
  private val myGrants = ArrayList<GrantForObject<G>>()
  var editedPath: ObjectPath? = null

  val grants: List<GrantForObject<G>>
    get() = myGrants.map { GrantForObject(it) }

  /**
   * Returns the stored list itself, unlike grants, so the entries reached here are the state's own
   * objects.
   */
  val grantsIterable: Iterable<GrantForObject<G>>
    get() = myGrants

  fun setGrants(res: Collection<GrantForObject<G>>) {
    // An equal list (same size and pairwise equal by GrantForObject.equals) leaves the state
    // untouched and fires no modified(); a collection that is not a List never compares equal
    // here.
    if (res == myGrants) return
    myGrants.clear()
    myGrants.addAll(res.map { GrantForObject(it) })
    modified()
  }

  fun reset(items: Collection<GrantForObject<G>>) {
    setGrants(items)
  }

  class GrantForObject<G: Grants.Grant> : GrantData {
    var objText: @NlsSafe String
    var objKind: ObjectKind
    var objKey: G
    var objId: ElementIdentity<*>?

    constructor(ctl: Grants.Controller<G, *>) : this("object_name", ObjectKind.NONE, ctl.withUnresolvedTarget(ctl.create(), ""), null)

    constructor(objText: @NlsSafe String,objKind: ObjectKind, objKey: G, objId: ElementIdentity<*>?) {
      this.objText = objText
      this.objKind = objKind
      this.objKey = objKey
      this.objId = objId
    }

    /**
     * The four fields are copied first, then copyFrom also brings over the inherited GrantData
     * part.
     */
    constructor(o: GrantForObject<G>) : this(o.objText, o.objKind, o.objKey, o.objId) {
      copyFrom(o)
    }

    fun copyFrom(o: GrantForObject<G>) {
      objKey = o.objKey
      objText = o.objText
      objKind = o.objKind
      objId = o.objId
      copyFrom(o as GrantData)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is GrantForObject<*>) return false
      if (!super.equals(other)) return false

      if (objText != other.objText) return false
      if (objKind != other.objKind) return false
      if (objKey != other.objKey) return false
      if (objId != other.objId) return false

      return true
    }

    override fun hashCode(): Int {
      var result = super.hashCode()
      result = 31 * result + objText.hashCode()
      result = 31 * result + objKind.hashCode()
      result = 31 * result + objKey.hashCode()
      result = 31 * result + (objId?.hashCode() ?: 0)
      return result
    }

    override fun clone(): Any {
      return super.clone()
    }
  }
}
