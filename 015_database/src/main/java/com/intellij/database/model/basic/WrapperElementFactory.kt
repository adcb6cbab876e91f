package com.intellij.database.model.basic

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.meta.BasicMetaField
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.model.meta.BasicMetaPropertyId
import com.intellij.database.model.meta.BasicMetaReference
import com.intellij.database.model.meta.BasicMetaReferenceId
import com.intellij.database.model.properties.BasicReference
import java.util.function.BiConsumer
import java.util.function.Function
import com.intellij.openapi.util.Factory
import kotlin.reflect.KMutableProperty1

/** Makes the meta objects, properties and references of wrapper elements over plain data classes. */
object WrapperElementFactory {
  @JvmStatic
  fun createKind(code: String, presentableKey: String, pluralKey: String): ObjectKind =
    ObjectKind.register(code, DatabaseBundle.messageOr(presentableKey, code.lowercase()), DatabaseBundle.messageOr(pluralKey, code.lowercase() + "s"))

  fun <D, T> createProperty(id: BasicMetaPropertyId<T>, default: T?, property: KMutableProperty1<D, T>, flags: Int = 0): BasicMetaProperty<WrapperElement<D>, T> =
    BasicMetaProperty(id, default, Function { e: WrapperElement<D> -> property.get(e.delegate) }, BiConsumer { e, v -> property.set(e.delegate, v) }, flags)

  fun <D, T> createProperty(id: BasicMetaPropertyId<T>, default: T?, getter: (D) -> T, setter: ((D, T) -> Unit)? = null, flags: Int = 0): BasicMetaProperty<WrapperElement<D>, T> =
    BasicMetaProperty(id, default, Function { e: WrapperElement<D> -> getter(e.delegate) }, setter?.let { s -> BiConsumer { e: WrapperElement<D>, v: T -> s(e.delegate, v) } }, flags)

  fun <D, T : BasicElement> createReference(id: BasicMetaReferenceId<T>, property: KMutableProperty1<D, BasicReference?>, flags: Int): BasicMetaReference<WrapperElement<D>, T> =
    BasicMetaReference(id, Function { e: WrapperElement<D> -> property.get(e.delegate) }, BiConsumer { e, v -> property.set(e.delegate, v) }, flags)

  /** The template of the meta object of wrappers of the data class; the children are placed under each copy of it. */
  @Suppress("UNCHECKED_CAST")
  fun <D> createObject(kind: ObjectKind,
                       modelClass: Class<*>,
                       supplier: Factory<D>,
                       properties: Array<out BasicMetaProperty<*, *>?>,
                       references: Array<out BasicMetaReference<*, *>?>?,
                       families: Array<out BasicMetaObject<*>?>?,
                       objects: Array<out ContextMetaObjectFactory.BasicContextMetaObject<*>>? = null): ContextMetaObjectFactory.BasicContextMetaObject<WrapperElement<D>> {
    val fields = (properties.filterNotNull() + (references?.filterNotNull() ?: emptyList()))
      .map { it as BasicMetaField<WrapperElement<D>> }
    return ContextMetaObjectFactory.BasicContextMetaObject(kind, modelClass as Class<WrapperElement<D>>, { meta -> WrapperElement(meta, supplier.create()) },
                                                           fields, objects?.toList() ?: emptyList(), families?.filterNotNull() ?: emptyList())
  }

  fun <D> createObject(kind: ObjectKind,
                       modelClass: Class<*>,
                       supplier: () -> D,
                       properties: Array<out BasicMetaProperty<*, *>?>,
                       references: Array<out BasicMetaReference<*, *>?>?,
                       families: Array<out BasicMetaObject<*>?>?,
                       objects: Array<out ContextMetaObjectFactory.BasicContextMetaObject<*>>? = null): ContextMetaObjectFactory.BasicContextMetaObject<WrapperElement<D>> =
    createObject(kind, modelClass, Factory(supplier), properties, references, families, objects)

  /** The data object the element wraps. */
  @JvmStatic
  @Suppress("UNCHECKED_CAST")
  fun <D> getDelegate(e: BasicElement?): D = (e as WrapperElement<D>).delegate

  /** The data object of the class the element wraps, or null (also for what is no element). */
  @JvmStatic
  fun <D> getDelegate(e: Any?, clazz: Class<D>): D? = tryCastWrapper(e as? BasicElement, clazz)?.delegate

  /** The element as a wrapper of the data class, or null. */
  @JvmStatic
  @Suppress("UNCHECKED_CAST")
  fun <D> tryCastWrapper(e: BasicElement?, clazz: Class<D>): WrapperElement<D>? =
    (e as? WrapperElement<*>)?.takeIf { clazz.isInstance(it.delegate) } as WrapperElement<D>?
}
