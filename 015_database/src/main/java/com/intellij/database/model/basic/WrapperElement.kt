package com.intellij.database.model.basic

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.jdbc.JdbcModel
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.util.Version
import com.intellij.util.containers.JBIterable

/**
 * An element that wraps a plain data object (the import editor's sources and mappings): its properties read and write the object.
 * The editor's owners copy it as an element they may change (a data object with no parent, children nor model).
 */
class WrapperElement<D>(private val meta: BasicMetaObject<WrapperElement<D>>, val delegate: D) : BasicDataObject, BasicModElement {
  private var frozen = false

  override fun getMetaObject(): BasicMetaObject<*> = meta

  override fun getName(): String = meta.getObjectProperty(BasicModNamedElement.NAME)?.get(this) ?: ""

  override fun getKind(): ObjectKind = meta.kind

  override fun getComment(): String? = null

  /** Wrapper elements live in the owners of an editor: their model is an empty one that no change reaches. */
  override fun getModel(): BasicModModel = NO_MODEL

  override fun getParent(): BasicModElement? = null

  override fun getChildren(): JBIterable<out BasicModElement> = JBIterable.empty()

  override fun familyOf(kind: ObjectKind): ModFamily<out BasicModElement>? = null

  override fun getFamilies(): JBIterable<out ModFamily<out BasicModElement>> = JBIterable.empty()

  override fun resetSyncPending() {}

  override fun isSyncPending(): Boolean = false

  override fun drop() {}

  override fun getDasChildren(kind: ObjectKind?): JBIterable<out BasicElement> = JBIterable.empty()

  override fun isFrozen(): Boolean = frozen

  fun freeze(): WrapperElement<D> = apply { frozen = true }

  override fun copy(): BasicDataObject = meta.newDataObject().also { copy ->
    for (p in meta.allProperties) {
      @Suppress("UNCHECKED_CAST")
      val prop = p as com.intellij.database.model.meta.BasicMetaProperty<WrapperElement<D>, Any?>
      if (!prop.isReadOnly) prop.set(copy, prop.get(this))
    }
  }

  override fun toString(): String = "${meta.kind.code()} $name"

  private companion object {
    val NO_MODEL = JdbcModel(Dbms.UNKNOWN, Version.INFINITY)
  }
}
