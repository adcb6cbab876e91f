/*
 * Routes every editor-model request to a factory chosen by the database's Dbms, so one entry point
 * serves all database types. Methods that take a controller and an element identity first ask the
 * controller for that element's Dbms and then look up the factory for it. Methods that already
 * receive a Dbms skip that first step. Each call passes its arguments on unchanged and returns the
 * delegate's result, null included. No state is kept, so the lookup runs again on every call.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.Dbms
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicGrantee
import com.intellij.database.model.meta.BasicMetaField
import com.intellij.database.model.meta.BasicMetaId
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaReference
import com.intellij.database.model.properties.Grants
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState

/**
 * Because the class is open, a subclass can override single methods while the rest still dispatch
 * by Dbms.
 */
open class DbObjectModelFactoryBroker : DbObjectEditorModelFactory {

  /**
   * The element identity comes from the request itself, through req.id.
   */
  override fun <E: BasicElement> createPropertyEditorModel(controller: DbEditorModelController, req: PropertyModelRequest<E, *>, fields: List<BasicMetaField<E>>): DbEditorModel<E, *>? {
    return getDelegate(controller, req.id).createPropertyEditorModel(controller, req, fields)
  }

  override fun <E: BasicElement, C: BasicElement> createStructureFamilyEditorModel(controller: DbEditorModelController, id: ElementIdentity<E>, child: BasicMetaObject<C>): DbEditorModel<E, DbStructureFamilyModelState<C>> {
    return getDelegate(controller, id).createStructureFamilyEditorModel(controller, id, child)
  }

  override fun <E: BasicElement> createAnyGrantsEditorModel(controller: DbEditorModelController, id: ElementIdentity<E>): DbEditorModel<E, *>? {
    return getDelegate(controller, id).createAnyGrantsEditorModel(controller, id)
  }

  override fun <G: Grants.Grant, U: BasicGrantee, E: BasicElement> createGrantsEditorModel(controller: DbEditorModelController, id: ElementIdentity<E>, grantCtl: Grants.Controller<G, U>?): DbEditorModel<E, *>? {
    return getDelegate(controller, id).createGrantsEditorModel(controller, id, grantCtl)
  }

  override fun <E: BasicElement, T: BasicElement> createReferenceEditorModel(controller: DbEditorModelController, id: ElementIdentity<E>, reference: BasicMetaReference<E, T>, fields: List<BasicMetaField<E>>): DbEditorModel<E, *>? {
    return getDelegate(controller, id).createReferenceEditorModel(controller, id, reference, fields)
  }

  /**
   * There is no element identity here, so the caller's Dbms picks the factory directly.
   */
  override fun <E: BasicElement> prepareProperties(dbms: Dbms, meta: BasicMetaObject<E>, fields: List<BasicMetaField<E>>) {
    getDelegate(dbms).prepareProperties(dbms, meta, fields)
  }

  override fun getTitle(dbms: Dbms, id: ElementIdentity<*>, prop: BasicMetaId): String {
    return getDelegate(dbms).getTitle(dbms, id, prop)
  }

  /**
   * The Dbms is whatever the controller reports for this element, and the factory lookup is then
   * shared with the Dbms-only overload.
   */
  private fun getDelegate(controller: DbEditorModelController, id: ElementIdentity<*>): DbObjectEditorModelFactory {
    val dbms: Dbms = controller.getDbms(id)
    return getDelegate(dbms)
  }

  private fun getDelegate(dbms: Dbms): DbObjectEditorModelFactory {
    return DbmsObjectEditorModelFactories.forDbms(dbms)
  }
}
