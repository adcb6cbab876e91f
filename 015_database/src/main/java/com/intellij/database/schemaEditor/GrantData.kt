package com.intellij.database.schemaEditor

import com.intellij.database.model.properties.Grants
import java.util.BitSet

/** A privilege at a position (a column's position, or null for the object). */
data class StateKey(val perm: String, val pos: Int?)

/** The privileges of one grantee on one object, as the grants editors show them. */
open class GrantData : Cloneable {
  val grants: MutableMap<StateKey, Grants.State> = LinkedHashMap()

  fun copyFrom(o: GrantData) {
    grants.clear()
    grants.putAll(o.grants)
  }

  /** The privileges given in the state, each with the positions of the columns it is given on (none: on the object). */
  fun groupColumnsForState(state: Grants.State): MutableMap<String, BitSet> {
    val res = LinkedHashMap<String, BitSet>()
    for ((key, s) in grants) {
      if (s != state) continue
      val columns = res.getOrPut(key.perm) { BitSet() }
      key.pos?.let { columns.set(it) }
    }
    return res
  }

  override fun equals(other: Any?): Boolean = other is GrantData && other.javaClass == javaClass && other.grants == grants

  override fun hashCode(): Int = grants.hashCode()

  public override fun clone(): Any = super.clone()
}

/** The privileges of a grantee on the edited object. */
class GrantForUser<G : Grants.Grant>(var userText: String, var userKey: G?) : GrantData() {
  constructor(o: GrantForUser<G>) : this(o.userText, o.userKey) {
    copyFrom(o)
  }

  override fun equals(other: Any?): Boolean = other is GrantForUser<*> && super.equals(other) && other.userText == userText && other.userKey == userKey

  override fun hashCode(): Int = super.hashCode() * 31 + userText.hashCode()
}

/** Puts the privileges of the grants into the data. */
fun GrantData.collectPermissions(grants: Iterable<Grants.Grant>) {
  for (g in grants) this.grants[StateKey(g.privilege, null)] = g.state
}

/** Makes the grants of the data from the grant that carries the grantee and the target. */
fun <G : Grants.Grant> GrantData.extractPermissions(ctl: Grants.Controller<G, *>, base: G, res: MutableList<G>) {
  if (grants.isNotEmpty()) res.add(base)
}
