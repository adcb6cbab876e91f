/*
 * Pairs an element identity with a meta property and offers narrowing casts on either type
 * parameter. Each cast checks one side, the property id, the value class or the identity's element
 * class, through tryCast and returns null on mismatch. On success the same instance comes back
 * with new type arguments.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.model.meta.BasicMetaPropertyId
import com.intellij.database.schemaEditor.model.DbEditorModel

data class PropertyModelRequest<E : BasicElement, T>(val id: ElementIdentity<E>,
                                                             val property: BasicMetaProperty<E, T>) {

  /**
   * Narrows the property by id first, then the element class, and is null if either fails.
   */
  inline fun <reified E2 : BasicElement, T2> asProp(propId: BasicMetaPropertyId<T2>): PropertyModelRequest<E2, T2>? {
    return asId(propId)?.tryCast<E2>()
  }

  fun <T2> asId(propId: BasicMetaPropertyId<T2>): PropertyModelRequest<E, T2>? {
    return cast(id, property.tryCast(propId))
  }

  inline fun <reified E2 : BasicElement> tryCast(): PropertyModelRequest<E2, T>? {
    return tryCast(E2::class.java)
  }

  fun <E2 : BasicElement> tryCast(clazz: Class<E2>): PropertyModelRequest<E2, T>? {
    @Suppress("UNCHECKED_CAST")
    return cast(ElementIdentity.tryCast(id, clazz), property as BasicMetaProperty<E2, T>)
  }

  inline fun <reified T2 : Any> tryCastProp(): PropertyModelRequest<E, T2>? {
    return tryCastProp(T2::class.java)
  }

  fun <T2> tryCastProp(clazz: Class<T2>): PropertyModelRequest<E, T2>? {
    return cast(id, property.tryCast(clazz))
  }

  /**
   * The model returned by block is cast unchecked to this request's element type; castModelN does
   * the same but allows null.
   */
  inline fun castModel(block: (PropertyModelRequest<E, T>) -> DbEditorModel<*, *>): DbEditorModel<E, *> {
    @Suppress("UNCHECKED_CAST")
    return block(this) as DbEditorModel<E, *>
  }

  inline fun castModelN(block: (PropertyModelRequest<E, T>) -> DbEditorModel<*, *>?): DbEditorModel<E, *>? {
    @Suppress("UNCHECKED_CAST")
    return block(this) as DbEditorModel<E, *>?
  }

  /**
   * Only the nullness of the arguments matters, since this itself is what gets returned.
   */
  private fun <E2 : BasicElement, T2> cast(id: ElementIdentity<E2>?, property: BasicMetaProperty<E2, T2>?): PropertyModelRequest<E2, T2>? {
    @Suppress("UNCHECKED_CAST")
    return if (id == null || property == null) null
    else this as PropertyModelRequest<E2, T2>
  }
}
