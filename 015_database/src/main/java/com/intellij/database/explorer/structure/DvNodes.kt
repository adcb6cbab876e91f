package com.intellij.database.explorer.structure

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.families.FamilyWithId

/** A node of the explorer that is not an element, a data source or a folder: a group of objects, a leaf with a hint. */
abstract class DvExtraNode : BasicNode {
  /** The index of the node's icon in the explorer's icons. */
  open val iconItem: Int get() = 0

  /** What the node stands for, as the actions see it. */
  open val treeNodeRank: DvTreeNodeRank get() = getTreeNodeRank(this)
}

/** A node that belongs to an element of a model. */
interface DvHostNode : BasicNode {
  val host: BasicElement
}

/** A group of the children of one kind of an element, shown although the model keeps them as one family with others. */
class DvErsatzFamilyNode(override val host: BasicElement, val childrenKind: ObjectKind) : DvExtraNode(), DvHostNode, FamilyWithId {
  override fun getFamilyId(): DvFamilyId = DvFamilyId(childrenKind, childrenKind)

  override fun getModel() = host.model
  override fun getDisplayName(): String = childrenKind.pluralPresentableName
  override fun equals(other: Any?): Boolean = other is DvErsatzFamilyNode && other.host == host && other.childrenKind == childrenKind
  override fun hashCode(): Int = host.hashCode() * 31 + childrenKind.hashCode()
  override fun toString(): String = getDisplayName()
}

/** The id of a part of a family: the kind it stands for. */
data class DvFamilyId(val kind: ObjectKind, val fakeKind: ObjectKind) {
  companion object {
    /** The families of the virtual model (columns, foreign keys and views the user declares), under fake kinds of their own. */
    @JvmField val VIRTUAL_COLUMN = DvFamilyId(ObjectKind.COLUMN, ObjectKind.register("virtual_column", "virtual column", "virtual columns"))
    @JvmField val VIRTUAL_FOREIGN_KEY =
      DvFamilyId(ObjectKind.FOREIGN_KEY, ObjectKind.register("virtual_foreign_key", "virtual foreign key", "virtual foreign keys"))
    @JvmField val VIRTUAL_VIEW = DvFamilyId(ObjectKind.VIEW, ObjectKind.register("virtual_view", "virtual view", "virtual views"))

    /** Registers the fake kinds by their codes (loading this class does it). */
    @JvmStatic fun ensureInitialised() {}
  }
}

/** A part of a family shown as a group of its own (such as the system objects of a schema). */
class DvFamilyDivision(override val host: BasicElement, private val id: DvFamilyId) : DvExtraNode(), DvHostNode, FamilyWithId {
  override fun getFamilyId(): DvFamilyId = id

  override fun getModel() = host.model
  override fun getDisplayName(): String = id.fakeKind.pluralPresentableName
  override fun equals(other: Any?): Boolean = other is DvFamilyDivision && other.host == host && other.id == id
  override fun hashCode(): Int = host.hashCode() * 31 + id.hashCode()
}

/** The children of a kind of an element shown under it directly, without a group node. */
class DvUnnestFamily(override val host: BasicElement, val childrenKind: ObjectKind) : DvExtraNode(), DvHostNode {
  override fun getModel() = host.model
  override fun getDisplayName(): String = childrenKind.pluralPresentableName
}
