package com.intellij.database.schemaEditor.model.state

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.properties.Grants
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.GrantData
import com.intellij.database.schemaEditor.model.DbEditorModelBase
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.util.NlsSafe

class DbUserGrantsModelState<G : Grants.Grant> : DbEditorModelBase.StateBase() {
  private val myGrants: MutableList<GrantForObject<G>> = ArrayList()

  var editedPath: ObjectPath? = null

  /**
   * Returns copies; grantsIterable exposes the live entries without copying.
   */
  val grants: List<GrantForObject<G>>
    get() = myGrants.map { GrantForObject(it) }

  val grantsIterable: Iterable<GrantForObject<G>>
    get() = myGrants

  fun setGrants(res: Collection<GrantForObject<G>>) {
    // Equal content leaves the state untouched and sends no modified() notification.
    if (res == myGrants) return
    myGrants.clear()
    myGrants.addAll(res.map { GrantForObject(it) })
    modified()
  }

  fun reset(items: Collection<GrantForObject<G>>) = setGrants(items)

  class GrantForObject<G : Grants.Grant> : GrantData {
    var objText: @NlsSafe String
    var objKind: ObjectKind
    var objKey: G
    var objId: ElementIdentity<*>?

    @Suppress("UNCHECKED_CAST")
    constructor(ctl: Grants.Controller<G, *>)
      : this("object_name", ObjectKind.NONE, ctl.withUnresolvedTarget(ctl.create(), "") as G, null)

    constructor(objText: @NlsSafe String, objKind: ObjectKind, objKey: G, objId: ElementIdentity<*>?) : super() {
      this.objText = objText
      this.objKind = objKind
      this.objKey = objKey
      this.objId = objId
    }

    constructor(o: GrantForObject<G>) : this(o.objText, o.objKind, o.objKey, o.objId) {
      // Also copies the GrantData fields, which the primary constructor does not set.
      copyFrom(o)
    }

    fun copyFrom(o: GrantForObject<G>) {
      objKey = o.objKey
      objText = o.objText
      objKind = o.objKind
      objId = o.objId
      // Copies the inherited GrantData part after the object fields.
      copyFrom(o as GrantData)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is GrantForObject<*>) return false
      // Inherited GrantData fields take part in equality, so setGrants sees a changed flag as a
      // change.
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

    public override fun clone(): Any = super.clone()
  }
}
