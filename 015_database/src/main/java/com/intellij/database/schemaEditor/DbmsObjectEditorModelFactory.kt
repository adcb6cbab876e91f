/*
 * Builds schema-editor models for database objects. Each model pairs a state object, which holds
 * the value being edited, with an applier that writes that value back to the element, and wraps
 * both in a DbEditorModelBase with a title. createPropertyEditorModel sends a property request
 * through specialised builders in turn: name, column lists, source text, text-convertible values,
 * sequence identity, then collections. If none of them fits, it builds a plain value model. Text
 * editing relies on the converter table at the bottom of the file, where null and the empty string
 * map to each other. Fields used by one model are removed from the caller's list so they do not
 * get a second editor.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.model.ModelFacade
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicGrantee
import com.intellij.database.model.basic.BasicModColumniation
import com.intellij.database.model.basic.BasicModForeignKey
import com.intellij.database.model.basic.BasicModIndex
import com.intellij.database.model.basic.BasicModKey
import com.intellij.database.model.basic.BasicModLikeCheck
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.meta.BasicMetaField
import com.intellij.database.model.meta.getElementType
import com.intellij.database.model.meta.getTypedMetaObject
import com.intellij.database.model.meta.BasicMetaId
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.model.meta.BasicMetaPropertyId
import com.intellij.database.model.meta.BasicMetaReference
import com.intellij.database.model.properties.Grants
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelBase
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.applier.DbEmbeddedObjectModelMultiApplier
import com.intellij.database.schemaEditor.model.applier.DbEmbeddedRefObjectModelApplier
import com.intellij.database.schemaEditor.model.applier.DbForeignKeyColumnsModelApplier
import com.intellij.database.schemaEditor.model.applier.DbForeignKeyColumnsModelApplier.FkColumn
import com.intellij.database.schemaEditor.model.applier.DbIndexColumnsModelApplier
import com.intellij.database.schemaEditor.model.applier.DbIndirectReferenceModelApplier
import com.intellij.database.schemaEditor.model.applier.DbKeyColumnsModelApplier
import com.intellij.database.schemaEditor.model.applier.DbKeyColumnsModelApplier.KeyColumn
import com.intellij.database.schemaEditor.model.applier.DbNameModelApplier
import com.intellij.database.schemaEditor.model.applier.DbNameModelMultiApplier
import com.intellij.database.schemaEditor.model.applier.DbObjectGrantsModelApplier
import com.intellij.database.schemaEditor.model.applier.DbSeqIdModelApplier
import com.intellij.database.schemaEditor.model.applier.DbSinglePropModelApplier
import com.intellij.database.schemaEditor.model.applier.DbSingleValueModelMultiApplier
import com.intellij.database.schemaEditor.model.applier.DbSourceTextModelApplier
import com.intellij.database.schemaEditor.model.applier.DbStructureFamilyModelApplier
import com.intellij.database.schemaEditor.model.applier.DbUserGrantsModelApplier
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState
import com.intellij.database.schemaEditor.model.state.DbCollectionTextModelState
import com.intellij.database.schemaEditor.model.state.DbEmbeddedObjectModelState
import com.intellij.database.schemaEditor.model.state.DbGenNameModelState
import com.intellij.database.schemaEditor.model.state.DbIndirectReferenceModelState
import com.intellij.database.schemaEditor.model.state.DbModelState
import com.intellij.database.schemaEditor.model.state.DbNameModelState
import com.intellij.database.schemaEditor.model.state.DbObjectGrantsModelState
import com.intellij.database.schemaEditor.model.state.DbSeqIdPropModelState
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState
import com.intellij.database.schemaEditor.model.state.DbSingleValueTextModelState
import com.intellij.database.schemaEditor.model.state.DbSourceTextModelState
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState
import com.intellij.database.schemaEditor.model.state.DbUserGrantsModelState
import com.intellij.database.util.DbImplUtilCore
import com.intellij.openapi.util.text.StringUtil
import java.math.BigInteger
import com.intellij.credentialStore.OneTimeString
import com.intellij.database.DbmsExtension
import com.intellij.database.model.DataType
import com.intellij.database.model.NameValue
import com.intellij.database.model.NameValueType
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.script.generator.getSqlCodeStyle
import com.intellij.database.types.DasType
import com.intellij.database.types.DasTypeSystemBase
import com.intellij.database.types.DasUnresolvedTypeReference
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings
import com.intellij.sql.formatter.settings.SqlCodeStyles
import com.intellij.sql.util.NameTemplate

open class DbmsObjectEditorModelFactory(
  val dbms: Dbms,
) : DbObjectEditorModelFactory {
  /**
   * Resolved once for this factory's DBMS. It supplies the grant controller, property titles and
   * the DBMS-specific property preparation used by the methods below.
   */
  protected val myModelHelper: ModelHelper = ModelFacade.forDbms(dbms).modelHelper

  // Unchecked cast of the element type
  @Suppress("UNCHECKED_CAST")
  protected fun <E : BasicElement, E2 : BasicElement, S : DbModelState?> castModel(model: DbEditorModel<E2, S>): DbEditorModel<E, S> {
    // The model object is returned unchanged and only its static element type changes, so the
    // caller must make sure E matches the identity the model was built for.
    return model as DbEditorModel<E, S>
  }

  /**
   * Returns null when the DBMS has no grant controller, so no grants editor appears at all.
   * Otherwise the private overload decides between user grants and object grants.
   */
  override fun <E : BasicElement> createAnyGrantsEditorModel(controller: DbEditorModelController, id: ElementIdentity<E>): DbEditorModel<E, *>? {
    val grantCtl = myModelHelper.getGrantController() ?: return null
    return createAnyGrantsEditorModel(controller, id, grantCtl)
  }

  @Suppress("UNCHECKED_CAST")
  private fun <E : BasicElement, G : Grants.Grant, U : BasicGrantee> createAnyGrantsEditorModel(
    controller: DbEditorModelController,
    id: ElementIdentity<E>,
    grantCtl: Grants.Controller<G, U>,
  ): DbEditorModel<E, *>? {
    // A fresh data object of the element's meta kind is asked whether it can act as a grantee. A
    // non-null result means the grants held by this element are edited, not the grants on it.
    val grantee = grantCtl.asGrantee(id.metaObject.newDataObject())
    if (grantee != null) {
      // The identity is re-typed to the grantee's meta object so the user-grants builder receives
      // an ElementIdentity of the grantee type U.
      val identity = ElementIdentity.tryCast(id, getTypedMetaObject(
        grantee as BasicElement)) as ElementIdentity<U>
      return castModel(createUserGrantsEditorModel(controller, identity, grantCtl
))
    }
    // Elements that are not grantees fall back to object grants, and that builder may still return
    // null.
    return createGrantsEditorModel(controller, id, grantCtl)
  }

  fun <G : Grants.Grant, U : BasicGrantee> createUserGrantsEditorModel(
    controller: DbEditorModelController,
    id: ElementIdentity<U>,
    grantCtl: Grants.Controller<G, U>
  ): DbEditorModel<U, *> {
    // Unlike most property models, this one passes null as its multi-applier argument.
    val state = DbUserGrantsModelState<G>()
    return DbEditorModelBase(controller, id, DatabaseBundle.message("DbObjectGrantsEditor.label.grants"), state,
                                 DbUserGrantsModelApplier<G, U>(grantCtl), null)
  }

  override fun <G : Grants.Grant, U : BasicGrantee, E : BasicElement> createGrantsEditorModel(
    controller: DbEditorModelController,
    id: ElementIdentity<E>,
    grantCtl: Grants.Controller<G, U>?,
  ): DbEditorModel<E, *>? {
    val meta = id.metaObject
    // Columns never get an object grants editor here, and neither does any element when no
    // controller is supplied.
    if (meta.kind != ObjectKind.COLUMN && grantCtl != null) {
      val p = grantCtl.possiblePrivileges(meta)
      // If the controller lists no privileges for this meta kind, no grants model is built. Only
      // the first element of the iterable is requested, so the privileges are not fully
      // enumerated.
      if (!p.iterator().hasNext()) {
        return null
      }
      val state = DbObjectGrantsModelState<G>()
      return DbEditorModelBase<E, DbObjectGrantsModelState<G>>(controller, id, DatabaseBundle.message("DbObjectGrantsEditor.label.grants"), state,
                                                               DbObjectGrantsModelApplier<G, U, E>(grantCtl), null)
    }
    return null
  }

  override fun <E : BasicElement, C : BasicElement> createStructureFamilyEditorModel(
    controller: DbEditorModelController,
    id: ElementIdentity<E>,
    child: BasicMetaObject<C>
  ): DbEditorModel<E, DbStructureFamilyModelState<C>> {
    val state = DbStructureFamilyModelState<C>(child)
    val applier = DbStructureFamilyModelApplier<E, C>(child)
    // The title comes from the child kind's plural name with every word capitalised; for example,
    // a plural name of "foreign keys" would become "Foreign Keys".
    return DbEditorModelBase(controller, id, StringUtil.capitalizeWords(child.kind.pluralPresentableName, true), state, applier, null)
  }

  override fun getTitle(dbms: Dbms, id: ElementIdentity<*>, prop: BasicMetaId): String {
    // The dbms argument is not used. Titles always come from the helper of the DBMS this factory
    // was created for.
    return myModelHelper.getTitle(id.metaObject, prop)
  }

  override fun <E : BasicElement> prepareProperties(dbms: Dbms, meta: BasicMetaObject<E>, fields: List<BasicMetaField<E>>) {
    // The builder hands in its own mutable list, which the preparation reorders in place.
    val mutableFields = fields as MutableList<BasicMetaField<E>>
    // hackProperties runs first, so any fields it appends also go through the helper's preparation
    // and reordering.
    hackProperties(meta, mutableFields)
    myModelHelper.prepareProperties(meta, mutableFields)
  }

  /**
   * Subclasses may override this to append extra fields. The base version appends the column-name
   * field of a key whose column list is abstract but whose underlying index reference is concrete.
   * It also appends the source-text field of source-aware objects.
   */
  protected open fun <E : BasicElement> hackProperties(meta: BasicMetaObject<E>, fields: MutableList<BasicMetaField<E>>) {
    if (meta.kindOf(BasicModKey::class.java)) {
      val cols = meta.getObjectProperty(BasicModColumniation.COL_NAMES)
      // Abstract column names on a key are appended only when the UNDERLYING_INDEX_REF reference
      // exists and is not abstract; otherwise the field list is left as it was.
      if (cols != null && cols.isAbstract) {
        val idx: BasicMetaReference<E?, BasicModIndex?>? = meta.getReference(BasicModKey.UNDERLYING_INDEX_REF)
        if (idx != null && !idx.isAbstract) {
          fields.add(cols)
        }
      }
    }
    if (meta.kindOf(BasicModSourceAware::class.java)) {
      val src = meta.getObjectProperty(BasicModSourceAware.SOURCE_TEXT)
      if (src != null) {
        fields.add(src)
      }
    }
  }

  override fun <E : BasicElement, T : BasicElement> createReferenceEditorModel(
    controller: DbEditorModelController,
    id: ElementIdentity<E>,
    reference: BasicMetaReference<E, T>,
    fields: List<BasicMetaField<E>>
  ): DbEditorModel<E, *>? {
    // With TEXT_PARSER the reference is edited as text. The state starts with null and turns typed
    // text into a reference through this same applier, using the DBMS of the edited element.
    val applier = DbIndirectReferenceModelApplier(reference, DbIndirectReferenceModelApplier.TEXT_PARSER)
    val state = DbIndirectReferenceModelState<T, String>(null) { applier.toReference(controller.getDbms(id), it) }
    // The title is looked up by the reference's id, the same way as for ordinary properties.
    return DbEditorModelBase(controller, id, getTitle(this.dbms, id, reference.id), state, applier, DbSingleValueModelMultiApplier<E, String, DbIndirectReferenceModelState<T, String>>())
  }

  // Specialized editors are tried first, a plain value editor is the fallback
  @Suppress("UNCHECKED_CAST")
  override fun <E : BasicElement> createPropertyEditorModel(
    controller: DbEditorModelController,
    req: PropertyModelRequest<E, *>,
    fields: List<BasicMetaField<E>>
  ): DbEditorModel<E, *>? {
    // The builder hands in its own mutable list; fields used here are taken out of it.
    val fields = fields as MutableList<BasicMetaField<E>>
    // asId gives a non-null request only when the requested property is NAME. NAME is removed from
    // the field list before the name model is built, so the generic editors never see it.
    val request = req.asId(BasicModNamedElement.NAME)
    if (request != null) {
      ModelHelper.remove(fields, BasicModNamedElement.NAME)
      val base = createNameModel(controller, request)
      if (base != null) {
        return base
      }
    }

    // Column lists are handled only for columniation elements. The lambda lets the sub-builders
    // remove companion fields, such as referenced column names or reverse column names, from the
    // caller's list.
    val colNamesRequest = req.asId(BasicModColumniation.COL_NAMES)?.tryCast(BasicModColumniation::class.java)
    if (colNamesRequest != null) {
      return createColNamesModel(controller, colNamesRequest) { ModelHelper.remove(fields, it) } as DbEditorModel<E, *>
    }

    val sourceTextRequest = req.asId(BasicModSourceAware.SOURCE_TEXT)?.tryCast(BasicModSourceAware::class.java)
    // Source text gets its own state and applier instead of the generic text field, titled by the
    // helper like other properties.
    val base = if (sourceTextRequest != null) DbEditorModelBase(controller, sourceTextRequest.id, getTitle(dbms, sourceTextRequest.id, sourceTextRequest.property.id),
                                                                      DbSourceTextModelState(), DbSourceTextModelApplier(sourceTextRequest
                                                                                                                               .property),
                                                                      null)
    else null
    if (base != null) {
      return base as DbEditorModel<E, *>
    }

    // Succeeds for any non-enum value class that has a registered converter. It returns null
    // otherwise, so sequence identity, collections and enums continue down the chain.
    val model = getTextEditorModel(controller, req.id, req.property)
    if (model != null) {
      return model
    }

    // A SequenceIdentity property becomes a composite model made of three numeric fragment
    // editors.
    val seqIdRequest = req.tryCastProp(SequenceIdentity::class.java)
    if (seqIdRequest != null) {
      return createSeqIdEditorModel(controller, seqIdRequest.id, seqIdRequest.property)
    }

    // A collection is edited as text only when its class is exactly List or Set and its element
    // type has a converter. In every other case the request falls through to the plain editor.
    val collectionRequest = req.tryCastProp(Collection::class.java)
    if (collectionRequest != null) {
      val model = createPropertyEditorModel(controller, collectionRequest.id, collectionRequest.property)
      if (model != null) {
        return model
      }
    }
    // Final fallback. It covers enums and every value type the earlier steps turned down, starting
    // from the property's default value.
    return createSimplePropertyEditorModel(controller, req)
  }

  @Suppress("UNCHECKED_CAST")
  private fun <E : BasicModColumniation> createColNamesModel(
    controller: DbEditorModelController,
    req: PropertyModelRequest<E, List<String>>,
    fieldUsed: (BasicMetaId) -> Unit
  ): DbEditorModel<E, *> {
    // Index requests are tried first because an index may support reverse column names. Otherwise
    // foreign keys get paired columns, and every other columniation element gets plain key
    // columns.
    val request = req.tryCast(BasicModIndex::class.java)
    if (request != null) {
      val model = createIndexColNamesModel(controller, request, fieldUsed)
      if (model != null) {
        return model as DbEditorModel<E, *>
      }
    }

    // Foreign-key column models edit FkColumn entries instead of plain KeyColumn entries.
    val foreignKeyRequest = req.tryCast(BasicModForeignKey::class.java)
    if (foreignKeyRequest != null) {
      return createForeignKeyColNamesModel(controller, foreignKeyRequest, fieldUsed) as DbEditorModel<E, *>
    }
    return createBasicColNamesModel(controller, req)
  }

  private fun <E : BasicModColumniation> createBasicColNamesModel(
    controller: DbEditorModelController, req: PropertyModelRequest<E, List<String>>
  ): DbEditorModel<E, out DbCollectionModelState<out KeyColumn>> {
    // The state is constructed from the same applier instance, so state and applier share the
    // column element type.
    val applier = DbKeyColumnsModelApplier<E, KeyColumn>()
    val state = DbCollectionModelState(applier)
    return DbEditorModelBase(controller, req.id, DatabaseBundle.message("label.columns"), state, applier, null)
  }

  private fun <E : BasicModForeignKey> createForeignKeyColNamesModel(
    controller: DbEditorModelController,
    req: PropertyModelRequest<E, List<String>>,
    fieldUsed: (BasicMetaId) -> Unit
  ): DbEditorModel<E, out DbCollectionModelState<out FkColumn>> {
    // Referenced column names are edited inside the foreign-key column model, so that field is
    // removed from the caller's list and gets no separate editor.
    fieldUsed.invoke(BasicModForeignKey.REF_COL_NAMES)
    val applier = DbForeignKeyColumnsModelApplier<E, FkColumn>()
    val state = DbCollectionModelState(applier)
    return DbEditorModelBase(controller, req.id, DatabaseBundle.message("label.columns"), state, applier, null)
  }

  private fun <E : BasicModIndex> createIndexColNamesModel(
    controller: DbEditorModelController,
    req: PropertyModelRequest<E, List<String>>,
    fieldUsed: (BasicMetaId) -> Unit
  ): DbEditorModel<E, out DbCollectionModelState<out KeyColumn>> {
    // The index column applier is used, and REVERSE_COL_NAMES removed from the list, only when the
    // index meta object has that field and it is not abstract. Otherwise the plain key column
    // model is used.
    val revCols = req.id.metaObject.getField(BasicModIndex.REVERSE_COL_NAMES)
    if (revCols != null && !revCols.isAbstract()) {
      fieldUsed.invoke(BasicModIndex.REVERSE_COL_NAMES)
      val applier = DbIndexColumnsModelApplier<E, DbIndexColumnsModelApplier.IndexColumn>()
      val state = DbCollectionModelState(applier)
      return DbEditorModelBase(controller, req.id, DatabaseBundle.message("label.columns"), state, applier, null)
    }
    return createBasicColNamesModel(controller, req)
  }

  private fun <E : BasicElement> createNameModel(
    controller: DbEditorModelController, req: PropertyModelRequest<E, String>
  ): DbEditorModelBase<E, DbNameModelState> {
    // Both flags go through the overridable hooks below. In the base version both are false for
    // NAME unless a subclass says otherwise.
    val small = isSmall(req.id.metaObject, req.property.id)
    val multiline = isMultiline(req.id.metaObject, req.property.id)
    // A template exists only for index, key and foreign-key kinds. Those elements get a
    // DbGenNameModelState that can generate a name from it, while other kinds get a plain name
    // state.
    val template = getNameTemplate(controller, req.id)
    val state: DbNameModelState = if (template == null) DbNameModelState(small, multiline) else DbGenNameModelState(template, small, multiline)
    return DbEditorModelBase<E, DbNameModelState>(controller, req.id, DatabaseBundle.message("DbObjectEditor.label.name"), state, DbNameModelApplier(), DbNameModelMultiApplier())
  }

  /**
   * Subclasses can override this. The base version treats only COMMENT and the check PREDICATE as
   * multi-line text.
   */
  protected open fun <E : BasicElement> isMultiline(meta: BasicMetaObject<E>, id: BasicMetaPropertyId<*>): Boolean {
    return id == BasicModNamedElement.COMMENT || id == BasicModLikeCheck.PREDICATE
  }

  protected open fun <E : BasicElement> isSmall(meta: BasicMetaObject<E>, id: BasicMetaPropertyId<*>): Boolean {
    // True for boxed numeric classes and BigInteger, all of which extend java.lang.Number; for
    // example, an Int property gives true and a String property gives false.
    return Number::class.java.isAssignableFrom(id.getValueClass())
  }

  private fun <E : BasicElement> createSeqIdFragmentModel(
    controller: DbEditorModelController,
    identity: ElementIdentity<E>,
    title: String?,
    parentKey: BasicMetaId,
    modelKey: BasicMetaId
  ): DbEditorModel<E, DbSingleValueModelState<BigInteger>> {
    // BigInteger has an entry in the converter table and is not an enum, so the state is never
    // null here; the non-null assertion depends on that.
    val state = createTextEditorModelState(BigInteger::class.java, true, false)!!
    // FragmentApplier writes only the part named by modelKey into the parent property named by
    // parentKey.
    return DbEditorModelBase<E, DbSingleValueModelState<BigInteger>>(
      controller, identity, title, state,
      DbSeqIdModelApplier.FragmentApplier<E>(parentKey, modelKey),
      DbSingleValueModelMultiApplier())
  }

  private fun <E : BasicElement> createSeqIdEditorModel(
    controller: DbEditorModelController, identity: ElementIdentity<E>, property: BasicMetaProperty<E, SequenceIdentity>
  ): DbEditorModel<E, *> {
    val id = property.id
    // Fragment keys are built from the property name; for a property named "seq" they are
    // "seq.min", "seq.max" and "seq.inc".
    val min = createSeqIdFragmentModel(controller, identity, DatabaseBundle.message("label.min"), id, BasicMetaId.create(id.name + ".min"))
    val max = createSeqIdFragmentModel(controller, identity, DatabaseBundle.message("label.max"), id, BasicMetaId.create(id.name + ".max"))
    val inc = createSeqIdFragmentModel(controller, identity, DatabaseBundle.message("label.step"), id, BasicMetaId.create(id.name + ".inc"))

    // The composite state holds references to the three fragment models instead of copies of their
    // values.
    val state = DbSeqIdPropModelState(DbModelRef(min),
                                      DbModelRef(max),
                                      DbModelRef(inc))
    return DbEditorModelBase<E, DbSeqIdPropModelState>(
      controller, identity,
      if (property.getDefaultValue() == null) getTitle(this.dbms, identity, id) else null, state,
      DbSeqIdModelApplier<E?>(property), null)
  }

  private fun <E : BasicElement, T : Any?> createSimplePropertyEditorModel(
    controller: DbEditorModelController,
    req: PropertyModelRequest<E, T>
  ): DbEditorModel<E, *> {
    // The state starts with the property's default value, which may be null.
    val state = DbSingleValueModelState<T>(req.property.defaultValue)
    return DbEditorModelBase<E, DbSingleValueModelState<T>>(
      controller,  req.id, getTitle(this.dbms, req.id, req.property.id), state, DbSinglePropModelApplier(req.property),
      DbSingleValueModelMultiApplier<E, T, DbSingleValueModelState<T>>())
  }

  private fun <E : BasicElement, T : Any?> getTextEditorModel(
    controller: DbEditorModelController, identity: ElementIdentity<E>, property: BasicMetaProperty<E, T>
  ): DbEditorModel<E, *>? {
    // The state is null for enum classes and for classes with no converter, and then this method
    // returns null.
    val state: DbSingleValueTextModelState<T>? = createTextEditorModelState(
      property.id.valueClass, isSmall(identity.metaObject, property.id), isMultiline(identity.metaObject, property.id))
    if (state != null) {
      return DbEditorModelBase<E, DbSingleValueModelState<T>>(controller, identity, getTitle(
        this.dbms, identity, property.id), state, DbSinglePropModelApplier(property), DbSingleValueModelMultiApplier<E, T, DbSingleValueModelState<T>>())
    }
    return null
  }

  /**
   * Enum classes are turned down even though getConverter can build enum converters, so enum
   * properties end up in the plain single-value model. The other nullable input is a null class,
   * which also gives null.
   */
  fun <T> createTextEditorModelState(valueClass: Class<T>?, small: Boolean, multiline: Boolean): DbSingleValueTextModelState<T>? {
    if (valueClass != null && valueClass.isEnum()) return null
    val converter = getConverter(valueClass)
    if (converter != null) {
      val from = converter.from
      // The value-to-text function is wrapped in the platform's Function type, while the
      // text-to-value function is passed on directly.
      return DbSingleValueTextModelState(com.intellij.util.Function { from.invoke(it) }, converter.to, small, multiline)
    }
    return null
  }

  @Suppress("UNCHECKED_CAST")
  private fun <T> getConverter(valueClass: Class<T>?): Converter<String, T>? {
    if (valueClass == null) return null
    // Enums get a converter built from their class. Every other class is looked up by exact key in
    // ourConverters, so a subclass of a registered class finds no converter.
    val converter = if (Enum::class.java.isAssignableFrom(valueClass)) getEnumConverter(asTyped(valueClass as Class<Enum<*>>)) as Converter<String, T>
    else ourConverters.get(valueClass) as Converter<String, T>?
    return converter
  }

  @Suppress("UNCHECKED_CAST")
  private fun <T : Enum<T>> asTyped(clazz: Class<Enum<*>>): Class<T> {
    // An unchecked cast that only exists to satisfy the self-referential Enum<T> bound needed by
    // Enum.valueOf.
    return clazz as Class<T>
  }

  private fun <T : Enum<T>> getEnumConverter(valueClass: Class<T>): Converter<String, T> {
    // Maps a constant to its name and back; for example, a constant ASC becomes "ASC". Unlike the
    // table converters, there is no null or empty handling, and an unknown name makes valueOf
    // throw IllegalArgumentException.
    return Converter<String, T>(Enum<*>::name, { n: String -> java.lang.Enum.valueOf(valueClass, n) })
  }

  fun <E : BasicElement, C : Collection<*>> createPropertyEditorModel(
    controller: DbEditorModelController, identity: ElementIdentity<E>, property: BasicMetaProperty<E, C>
  ): DbEditorModel<E, *>? {
    // Public entry point for collection-typed properties. It also serves as the collection step of
    // the request dispatch above.
    return createPropertyEditorModelImpl(controller, identity, property)
  }

  @Suppress("UNCHECKED_CAST")
  private fun <E : BasicElement, C : Collection<T>, T : Any?> createPropertyEditorModelImpl(
    controller: DbEditorModelController, identity: ElementIdentity<E>, property: BasicMetaProperty<E, C>
  ): DbEditorModel<E, *>? {
    // The factory lookup uses the exact declared class, so only List and Set are found. Any other
    // collection class gives null and no text collection editor.
    val fac = getCollectionFactory(property.id.valueClass)
    if (fac == null) return null
    // The element class is taken from the property's generic type, such as String for a
    // List<String>, and must itself have a converter.
    val converter = getConverter(getElementType(property.id.type).valueClass as Class<T>?)
    if (converter != null) return createTextCollectionEditor(controller, identity, property, fac, converter)
    return null
  }

  private fun <E : BasicElement, C : Collection<T>, T : Any?> createTextCollectionEditor(
    controller: DbEditorModelController,
    identity: ElementIdentity<E>,
    property: BasicMetaProperty<E, C>,
    fac: () -> C,
    elementConverter: Converter<String, T>
  ): DbEditorModel<E, *> {
    val from = elementConverter.from
    // fac supplies a new, empty collection of the declared kind each time the text is parsed into
    // elements.
    val state = DbCollectionTextModelState<T, C>(com.intellij.util.Function { from.invoke(it) }, elementConverter.to, fac)
    return DbEditorModelBase<E, DbSingleValueModelState<C>>(controller, identity, getTitle(this.dbms, identity, property.id), state,
                                                            DbSinglePropModelApplier(property),
                                                            DbSingleValueModelMultiApplier<E, C, DbSingleValueModelState<C>>())
  }

  fun <E : BasicElement, T : BasicElement> createEmbeddedRefModel(
    controller: DbEditorModelController,
    identity: ElementIdentity<E>,
    reference: BasicMetaReference<E, T>,
    inline: Boolean,
    filter: (DbModelRef<*, *>?) -> Boolean,
    title: String?
  ): DbEditorModel<E, *> {
    // Which fallback id is created depends on the inline flag. The state keeps both that id and
    // the controller.
    val fallbackId = DbEmbeddedObjectModelState.createFallbackId<E, T>(controller, identity, reference, inline)
    val state = DbEmbeddedObjectModelState<T>(fallbackId, controller)
    // The caller's filter goes to the applier and decides, for each referenced model, whether the
    // applier takes it into account.
    return DbEditorModelBase<E, DbEmbeddedObjectModelState<T>>(controller, identity, title, state, DbEmbeddedRefObjectModelApplier<E, T>(
      reference) { filter.invoke(it) }, DbEmbeddedObjectModelMultiApplier())
  }
}

/**
 * Extension point through which each Dbms can register its own factory subclass under this name.
 */
@JvmField
val DbmsObjectEditorModelFactories: DbmsExtension<DbmsObjectEditorModelFactory> = DbmsExtension("com.intellij.database.objectEditorModelFactory")

/**
 * ArrayList backs List and LinkedHashSet backs Set, so a set keeps its elements in the order they
 * were entered.
 */
private val ourCollections: Map<Class<out Collection<*>>, () -> Collection<*>> = mapOf(
  List::class.java to { ArrayList<Any>() },
  Set::class.java to { LinkedHashSet<Any>() },
)

/**
 * Numeric keys use javaObjectType, the boxed java.lang classes, and lookups match on exact class.
 * Parsing is strict: for Int, "12a" throws NumberFormatException. DasType writes an unknown type
 * as an empty string, and OneTimeString text is read with toString(false).
 */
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
  // For an Int entry, null becomes "" and 5 becomes "5". Reading back, "" and null give null and
  // "5" gives 5, so the wrapped parser never sees empty text.
  return clazz to Converter<String, T?>({ it?.let(from) ?: ""}) { if (it.isNullOrEmpty()) null else to(it) }
}

// Format: name[:type]=value
internal fun parseNvt(s: String): NameValueType {
  // Tracing "a:int=5": valSep is 5 and typeSep is 1, giving name "a", type "int" and value "5".
  // The colon search stops at '=', so "a=b:c" gives name "a" and value "b:c". Plain "x" gives name
  // "x" with empty type and value.
  val valSep: Int? = s.indexOf('=').takeIf { it != -1 }
  val valSepSafe = valSep ?: s.length
  val typeSep: Int? = StringUtil.indexOf(s, ':', 0, valSepSafe).takeIf { it != -1 }
  val name = s.substring(0, typeSep ?: valSepSafe)
  val value = if (valSep != null) s.substring(valSep + 1) else ""
  val type = if (typeSep != null) s.substring(typeSep + 1, valSepSafe) else ""
  return NameValueType(name, value, type)
}

/**
 * An empty type is left out, so NameValueType("a", "5", "") is written as "a=5". The '=' is always
 * written, even before an empty value.
 */
internal fun serializeNvt(nvt: NameValueType): String = "${nvt.name}${if (StringUtil.isEmpty(nvt.type)) "" else ":${nvt.type}"}=${nvt.value}"

internal fun parseNv(s: String): NameValue {
  val valSep: Int? = s.indexOf('=').takeIf { it != -1 }
  val valSepSafe = valSep ?: s.length
  // The text is split at the first '=', so "k=v=w" gives name "k" and value "v=w". Without any '='
  // the whole string is the name and the value is empty.
  val name = s.substring(0, valSepSafe)
  val value = if (valSep != null) s.substring(valSep + 1) else ""
  return NameValue(name, value)
}

/**
 * Because parseNv splits at the first '=', a value that contains '=' survives a write-and-read
 * round trip.
 */
internal fun serializeNv(nvt: NameValue): String = "${nvt.name}=${nvt.value}"

@Suppress("UNCHECKED_CAST")
internal fun <C : Collection<*>> getCollectionFactory(valueClass: Class<C>): (() -> C)? = ourCollections[valueClass] as? (() -> C)

private fun getNameTemplate(controller: DbEditorModelController, id: ElementIdentity<*>): NameTemplate? {
  // The meta object must have a kind, because the non-null assertion below would throw otherwise.
  // The code style is resolved even for kinds that end up with no template.
  val kind = id.metaObject.kind
  val codeStyle = getCodeStyle(controller, id)
  return getNameTemplate(kind!!, codeStyle)
}

private fun getNameTemplate(kind: ObjectKind, codeStyle: SqlCodeStyleSettings?): NameTemplate? {
  // Only these three kinds have name templates; every other kind returns null and keeps a plain
  // name state.
  return when (kind) {
    ObjectKind.INDEX -> NameTemplate.IndexNameTemplate(codeStyle)
    ObjectKind.KEY -> NameTemplate.PrimaryKeyNameTemplate(codeStyle)
    ObjectKind.FOREIGN_KEY -> NameTemplate.ForeignKeyNameTemplate(codeStyle)
    else -> null
  }
}

private fun getCodeStyle(controller: DbEditorModelController, id: ElementIdentity<*>): SqlCodeStyleSettings {
  // The data source's SQL code style takes precedence. Without a data source, the project's
  // settings for the SQL dialect of the element's DBMS are used.
  val dataSource = controller.getDataSource(id)
  if (dataSource != null) {
    return dataSource.getSqlCodeStyle()
  }
  return SqlCodeStyles.getSqlSettings(controller.project, DbSqlUtilCore.getSqlDialect(controller.getDbms(id)))
}

fun hasNameTemplate(kind: ObjectKind): Boolean {
  // Passes a null code style because only whether a template exists matters here, and the answer
  // always matches the kinds handled by getNameTemplate.
  return getNameTemplate(kind, null) != null
}

internal fun <E : BasicElement> MutableList<BasicMetaField<E>>.remove(id: BasicMetaId) {
  // Delegates to ModelHelper.remove, which takes the field with the given id out of this list.
  ModelHelper.remove(this, id)
}
