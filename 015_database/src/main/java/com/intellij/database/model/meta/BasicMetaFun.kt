@file:JvmName("BasicMetaFun")

package com.intellij.database.model.meta

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.families.Family

/** The child meta object of the kind. */
fun BasicMetaObject<*>.findChild(kind: ObjectKind): BasicMetaObject<*>? = getChild(kind)

/** The meta object of the element, typed as the element. */
val <E : BasicElement> E.typedMetaObject: BasicMetaObject<E>
  @JvmName("typedMetaObjectOf") get() = BasicMetaUtils.getMetaObject(this)

fun <E : BasicElement> getTypedMetaObject(e: E): BasicMetaObject<E> = BasicMetaUtils.getMetaObject(e)

/** The type of the elements of a collection type, or the type itself. */
fun getElementType(type: BasicMetaType<*>): BasicMetaType<*> =
  if (type is BasicMetaType.CollectionMetaType<*, *>) type.elementType else type

/** The children of the element of the meta object. */
fun <T : BasicElement> BasicElement.getFamily(meta: BasicMetaObject<T>): Family<T>? = BasicMetaUtils.getFamily(this, meta)

/** Sets a property of the element. */
fun <E : BasicElement, T> set(element: E, property: BasicMetaProperty<E, T>, value: T) = property.set(element, value)
