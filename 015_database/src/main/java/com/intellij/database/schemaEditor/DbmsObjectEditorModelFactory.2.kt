package com.intellij.database.schemaEditor

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.DbmsExtension
import com.intellij.database.model.DataType
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.NameValue
import com.intellij.database.model.NameValueType
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.meta.BasicMetaField
import com.intellij.database.model.meta.BasicMetaId
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.script.generator.getSqlCodeStyle
import com.intellij.database.types.DasType
import com.intellij.database.types.DasTypeSystemBase
import com.intellij.database.types.DasUnresolvedTypeReference
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.openapi.util.text.StringUtil
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings
import com.intellij.sql.formatter.settings.SqlCodeStyles
import com.intellij.sql.util.NameTemplate
import java.math.BigInteger

@JvmField
val DbmsObjectEditorModelFactories: DbmsExtension<DbmsObjectEditorModelFactory> = DbmsExtension("com.intellij.database.objectEditorModelFactory")

/**
 * Keys are the interface classes, so a lookup by a concrete class such as ArrayList finds nothing.
 */
private val ourCollections: Map<Class<out Collection<*>>, () -> Collection<*>> = mapOf(
  List::class.java to { ArrayList<Any>() },
  Set::class.java to { LinkedHashSet<Any>() },
)

internal val ourConverters: Map<Class<*>, Converter<String, *>> = mapOf(
  nullable(String::class.java, { it }, { it }),
  nullable(OneTimeString::class.java, { it.toString(false) }, { OneTimeString(it) }),
  nullable(Byte::class.javaObjectType, Byte::toString, String::toByte),
  nullable(Short::class.javaObjectType, Short::toString, String::toShort),
  nullable(Int::class.javaObjectType, Int::toString, String::toInt),
  nullable(Long::class.javaObjectType, Long::toString, String::toLong),
  nullable(Float::class.javaObjectType, Float::toString, String::toFloat),
  nullable(Double::class.javaObjectType, Double::toString, String::toDouble),
  nullable(BigInteger::class.java, BigInteger::toString, ::BigInteger),
  nullable(DasType::class.java, { if (it.toDataType() == DataType.UNKNOWN) "" else it.specification },
           { if (StringUtil.isEmpty(it)) DasTypeSystemBase.UNKNOWN else DasUnresolvedTypeReference.of(DataTypeFactory.of(it)) }),
  nullable(NameValue::class.java, ::serializeNv, ::parseNv),
  nullable(NameValueType::class.java, ::serializeNvt, ::parseNvt),
)

// null is written as an empty string, and an empty string is read back as null
private fun <T : Any> nullable(clazz: Class<T>,
                               from: (T) -> String,
                               to: (String) -> T?): Pair<Class<*>, Converter<String, *>> {
  // Null goes out as "", and both null and "" read back as null, so an empty string value never
  // survives a round trip.
  return clazz to Converter<String, T?>({ it?.let(from) ?: ""}) { if (it.isNullOrEmpty()) null else to(it) }
}

// Format: name[:type]=value
internal fun parseNvt(s: String): NameValueType {
  // A missing '=' makes the value empty and lets the name run to the end; only the first '='
  // splits, so a value may itself contain '='.
  val valSep: Int? = s.indexOf('=').takeIf { it != -1 }
  val valSepSafe = valSep ?: s.length
  // The type colon is searched only before '=', so "a=b:c" gives name "a", value "b:c" and no
  // type; "n:int=5" gives name "n", type "int", value "5".
  val typeSep: Int? = StringUtil.indexOf(s, ':', 0, valSepSafe).takeIf { it != -1 }
  val name = s.substring(0, typeSep ?: valSepSafe)
  val value = if (valSep != null) s.substring(valSep + 1) else ""
  val type = if (typeSep != null) s.substring(typeSep + 1, valSepSafe) else ""
  return NameValueType(name, value, type)
}

/**
 * The ":type" part is dropped when the type is empty, so an empty type and a missing one serialize
 * alike and parse back as "".
 */
internal fun serializeNvt(nvt: NameValueType): String = "${nvt.name}${if (StringUtil.isEmpty(nvt.type)) "" else ":${nvt.type}"}=${nvt.value}"

internal fun parseNv(s: String): NameValue {
  val valSep: Int? = s.indexOf('=').takeIf { it != -1 }
  val valSepSafe = valSep ?: s.length
  val name = s.substring(0, valSepSafe)
  val value = if (valSep != null) s.substring(valSep + 1) else ""
  return NameValue(name, value)
}

internal fun serializeNv(nvt: NameValue): String = "${nvt.name}=${nvt.value}"

@Suppress("UNCHECKED_CAST")
internal fun <C : Collection<*>> getCollectionFactory(valueClass: Class<C>): (() -> C)? = ourCollections[valueClass] as? (() -> C)

private fun getNameTemplate(controller: DbEditorModelController, id: ElementIdentity<*>): NameTemplate? {
  val kind = id.metaObject.kind
  val codeStyle = getCodeStyle(controller, id)
  // Fails with a NullPointerException when the meta object has no kind.
  return getNameTemplate(kind!!, codeStyle)
}

private fun getNameTemplate(kind: ObjectKind, codeStyle: SqlCodeStyleSettings?): NameTemplate? {
  return when (kind) {
    ObjectKind.INDEX -> NameTemplate.IndexNameTemplate(codeStyle)
    ObjectKind.KEY -> NameTemplate.PrimaryKeyNameTemplate(codeStyle)
    ObjectKind.FOREIGN_KEY -> NameTemplate.ForeignKeyNameTemplate(codeStyle)
    else -> null
  }
}

/**
 * A data source's own style wins; otherwise the project style for the DBMS dialect is used.
 */
private fun getCodeStyle(controller: DbEditorModelController, id: ElementIdentity<*>): SqlCodeStyleSettings {
  val dataSource = controller.getDataSource(id)
  if (dataSource != null) {
    return dataSource.getSqlCodeStyle()
  }
  return SqlCodeStyles.getSqlSettings(controller.project, DbSqlUtilCore.getSqlDialect(controller.getDbms(id)))
}

/**
 * Passing null for the code style only tests which kinds have a template.
 */
fun hasNameTemplate(kind: ObjectKind): Boolean {
  return getNameTemplate(kind, null) != null
}

internal fun <E : BasicElement> MutableList<BasicMetaField<E>>.remove(id: BasicMetaId) {
  ModelHelper.remove(this, id)
}
