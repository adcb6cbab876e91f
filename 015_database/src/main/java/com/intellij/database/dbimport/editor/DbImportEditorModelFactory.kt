/*
 * Builds editor models for the data import editor and sets the field order for its element kinds,
 * handing every other case to the base DbObjectModelFactoryBroker. Column-mapping and
 * detected-column properties get a collection state paired with their own applier. Schema, table
 * and target references whose meta object also has a data-source reference get a cross-data-source
 * applier with direct reference state. The mapping's table reference gets an auto-reference state
 * instead. Each model is a DbEditorModelBase titled by getTitle from the element's Dbms and the
 * property or reference id.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.Dbms
import com.intellij.database.dbimport.editor.data.CsvSourceData
import com.intellij.database.dbimport.editor.data.DbQuerySourceData
import com.intellij.database.dbimport.editor.data.DbTableSourceData
import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.dbimport.editor.model.applier.DbAutoReferenceApplier
import com.intellij.database.dbimport.editor.model.applier.DbAutoReferenceMultiApplier
import com.intellij.database.dbimport.editor.model.applier.DbCrossDsReferenceModelApplier
import com.intellij.database.dbimport.editor.model.applier.DbDetectedColumnListModelApplier
import com.intellij.database.dbimport.editor.model.applier.DbMappingColumnsApplier
import com.intellij.database.dbimport.editor.model.state.DbAutoReferenceModelState
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.meta.BasicMetaField
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaReference
import com.intellij.database.schemaEditor.DbObjectModelFactoryBroker
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.PropertyModelRequest
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelBase
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.applier.DbDirectReferenceModelMultiApplier
import com.intellij.database.schemaEditor.model.applier.DbIndirectReferenceModelApplier
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState
import com.intellij.database.schemaEditor.model.state.DbDirectReferenceModelState

internal class DbImportEditorModelFactory : DbObjectModelFactoryBroker() {
  override fun <E : BasicElement> createPropertyEditorModel(
    controller: DbEditorModelController,
    req: PropertyModelRequest<E, *>,
    fields: List<BasicMetaField<E>>,
  ): DbEditorModel<E, *>? {
    // asId gives a non-null typed request only when req is for COLUMN_MAPPINGS, so a null result
    // skips this block and the next check runs.
    req.asId(MappingData.COLUMN_MAPPINGS)?.let { request ->
      val applier = DbMappingColumnsApplier(request.property)
      // One applier instance is shared by the state and by the model built below.
      val state = DbCollectionModelState(applier)
      return DbEditorModelBase(controller, request.id,
                               getTitle(controller.getDbms(request.id), request.id, request.property.id),
                               state, applier, null)
    }
    // Detected columns are handled the same way as column mappings, but with their own list
    // applier.
    req.asId(DetectedColumnsData.COLUMNS)?.let { request ->
      val applier = DbDetectedColumnListModelApplier(request.property)
      val state = DbCollectionModelState(applier)
      return DbEditorModelBase(controller, request.id,
                               getTitle(controller.getDbms(request.id), request.id, request.property.id),
                               state, applier, null)
    }
    // Any other property falls back to the base broker's models.
    return super.createPropertyEditorModel(controller, req, fields)
  }

  /**
   * Reorders the editor fields for the four import kinds; any other kind keeps the order the base
   * preparation left.
   */
  override fun <E : BasicElement> prepareProperties(dbms: Dbms, meta: BasicMetaObject<E>, fields: List<BasicMetaField<E>>) {
    // Base preparation runs first, so the kind-specific reordering below acts on its result.
    super.prepareProperties(dbms, meta, fields)
    if (meta.kind == MappingData.KIND) {
      // Passes position 0 and the schema, table and column-mapping ids, in that order, to
      // ModelHelper.moveTo.
      ModelHelper.moveTo(fields, 0, arrayOf(MappingData.SCHEMA_REF, MappingData.TABLE_REF, MappingData.COLUMN_MAPPINGS))
    }
    else if (meta.kind == DbQuerySourceData.KIND) {
      ModelHelper.moveTo(fields, 0, arrayOf(DbQuerySourceData.TARGET_REF, DbQuerySourceData.QUERY, DbQuerySourceData.USE_CACHED))
    }
    else if (meta.kind == DbTableSourceData.KIND) {
      ModelHelper.moveTo(fields, 0, arrayOf(DbTableSourceData.TABLE_REF, DbTableSourceData.USE_CACHED))
    }
    else if (meta.kind == CsvSourceData.KIND) {
      // CSV sources list six fields: path, charset, format, the two header flags and whitespace
      // trimming.
      ModelHelper.moveTo(fields, 0, arrayOf(CsvSourceData.PATH, CsvSourceData.CHARSET, CsvSourceData.CSV_FORMAT,
                                            CsvSourceData.FIRST_ROW_IS_HEADER, CsvSourceData.FIRST_COLUMN_IS_HEADER, CsvSourceData.TRIM_WHITESPACES))
    }
  }

  /**
   * Picks a reference editor by element kind and reference id; unmatched pairs reach the base
   * broker.
   */
  override fun <E : BasicElement, T : BasicElement> createReferenceEditorModel(controller: DbEditorModelController,
                                                                               id: ElementIdentity<E>,
                                                                               reference: BasicMetaReference<E, T>,
                                                                               fields: List<BasicMetaField<E>>): DbEditorModel<E, *>? {
    if (id.metaObject.kind == MappingData.KIND && reference.id == MappingData.SCHEMA_REF) {
      // The cross-data-source applier needs this data-source reference; when the meta object has
      // none, this case is skipped, and later checks and then the base broker decide.
      val dsRef = id.metaObject.getReference(MappingData.DATA_SOURCE_REF)
      if (dsRef != null) {
        val state = DbDirectReferenceModelState<T>()
        val applier = DbCrossDsReferenceModelApplier<E, T, DbDirectReferenceModelState<T>>(reference, dsRef)
        return DbEditorModelBase(controller, id, getTitle(controller.getDbms(id), id, reference.id), state, applier,
                                 DbDirectReferenceModelMultiApplier<E, T, DbDirectReferenceModelState<T>>())
      }
    }
    // The mapping's table reference has no data-source check and always gets an auto-reference
    // model.
    if (id.metaObject.kind == MappingData.KIND && reference.id == MappingData.TABLE_REF) {
      // Text parser taken from DbIndirectReferenceModelApplier and handed to the auto-reference
      // applier.
      val parser = DbIndirectReferenceModelApplier.TEXT_PARSER
      // Only mappings (wrappers of MappingData) get here, so the element type is theirs.
      @Suppress("UNCHECKED_CAST")
      val mappingId = id as ElementIdentity<WrapperElement<MappingData>>
      // The reference is cast to the wrapper element type so that it matches mappingId.
      @Suppress("UNCHECKED_CAST")
      val applier = DbAutoReferenceApplier<WrapperElement<MappingData>, T, DbAutoReferenceModelState<T>>(
        reference as BasicMetaReference<WrapperElement<MappingData>, T>, parser)
      // The state converts a value to a reference through the applier, using the element's Dbms,
      // which is why the applier is created first.
      val state =
        DbAutoReferenceModelState<T> { v -> applier.toReference(controller.getDbms(id), v) }
      // The model is typed for the wrapper identity, so it is cast back to the requested
      // DbEditorModel<E, *>.
      @Suppress("UNCHECKED_CAST")
      return DbEditorModelBase(controller, mappingId, getTitle(controller.getDbms(id), id, reference.id), state, applier,
                               DbAutoReferenceMultiApplier<WrapperElement<MappingData>, T, DbAutoReferenceModelState<T>>()) as DbEditorModel<E, *>
    }
    // Table sources use the same cross-data-source model as the mapping's schema reference, bound
    // through DbTableSourceData.DATA_SOURCE_REF.
    if (id.metaObject.kind == DbTableSourceData.KIND && reference.id == DbTableSourceData.TABLE_REF) {
      val dsRef = id.metaObject.getReference(DbTableSourceData.DATA_SOURCE_REF)
      if (dsRef != null) {
        val state = DbDirectReferenceModelState<T>()
        val applier = DbCrossDsReferenceModelApplier<E, T, DbDirectReferenceModelState<T>>(reference, dsRef)
        return DbEditorModelBase(controller, id, getTitle(controller.getDbms(id), id, reference.id), state, applier,
                                 DbDirectReferenceModelMultiApplier<E, T, DbDirectReferenceModelState<T>>())
      }
    }
    // Query sources' target reference follows the same pattern, bound through
    // DbQuerySourceData.DATA_SOURCE_REF.
    if (id.metaObject.kind == DbQuerySourceData.KIND && reference.id == DbQuerySourceData.TARGET_REF) {
      val dsRef = id.metaObject.getReference(DbQuerySourceData.DATA_SOURCE_REF)
      if (dsRef != null) {
        val state = DbDirectReferenceModelState<T>()
        val applier = DbCrossDsReferenceModelApplier<E, T, DbDirectReferenceModelState<T>>(reference, dsRef)
        return DbEditorModelBase(controller, id, getTitle(controller.getDbms(id), id, reference.id), state, applier,
                                 DbDirectReferenceModelMultiApplier<E, T, DbDirectReferenceModelState<T>>())
      }
    }
    // Reached when the kind or reference is unmatched, or when a needed data-source reference is
    // missing.
    return super.createReferenceEditorModel(controller, id, reference, fields)
  }
}
