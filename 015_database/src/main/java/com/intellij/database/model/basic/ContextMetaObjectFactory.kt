package com.intellij.database.model.basic

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.meta.BasicMetaField
import com.intellij.database.model.meta.BasicMetaObject
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Supplier

/** Meta objects that are made once and placed under several parents: each parent gets its own bound copy. */
object ContextMetaObjectFactory {
  /** The template of a meta object; {@link #get} gives its copy bound under a parent, {@link #bind} the copy that is a root. */
  class BasicContextMetaObject<T : BasicElement>(
    kind: ObjectKind,
    clazz: Class<T>,
    private val factory: (BasicMetaObject<T>) -> T,
    private val fields: List<BasicMetaField<T>>,
    private val children: List<BasicContextMetaObject<*>>,
    /** Meta objects made elsewhere (such as the roots of models) that are children of each copy too, keeping their own parents. */
    private val sharedChildren: List<BasicMetaObject<*>> = emptyList(),
  ) : BasicMetaObject<T>(kind, clazz, null, null) {
    private val bound = ConcurrentHashMap<Any, BasicMetaObject<T>>()

    init {
      fields.forEach { addField(it) }
    }

    /** The copy of this meta object under the parent. */
    fun get(parent: BasicMetaObject<*>): BasicMetaObject<T> = bound.computeIfAbsent(parent) { create(parent) }

    /** The copy of this meta object that is a root. */
    fun bind(): BasicMetaObject<T> = bound.computeIfAbsent(this) { create(null) }

    /** Whether the meta object is this template or one of its bound copies. */
    fun isCopy(meta: BasicMetaObject<*>): Boolean = meta === this || bound.containsValue(meta)

    private fun create(parent: BasicMetaObject<*>?): BasicMetaObject<T> {
      lateinit var res: BasicMetaObject<T>
      res = BasicMetaObject(kind, clazz, parent, Supplier { factory(res) })
      fields.forEach { res.addField(it) }
      children.forEach { it.get(res) }
      sharedChildren.forEach { res.addSharedChild(it) }
      return res
    }
  }

  /** Fails for a template that was not bound under a parent. */
  @JvmStatic
  fun assertBound(meta: BasicMetaObject<*>) {
    if (meta is BasicContextMetaObject<*>) throw AssertionError("unbound meta object ${meta.kind}")
  }
}
