/*
 * Declares the builders of editor models for the parts of a database object: property groups,
 * families of child structures, grants and references. It also covers preparing property fields
 * and producing display titles. Each builder takes the editor model controller plus an element
 * identity or property request. Only the structure-family builder returns a non-null model; the
 * other four may return null, so callers must handle the case where no model is built.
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
 * Factories of object editor models.
 */
interface DbObjectEditorModelFactory {
  /**
   * Builds one model over the given fields of the element the request names; the state type is
   * left as a star projection, so callers only see the element type.
   */
  fun <E : BasicElement> createPropertyEditorModel(controller: DbEditorModelController,
                                                   req: PropertyModelRequest<E, *>,
                                                   fields: List<BasicMetaField<E>>): DbEditorModel<E, *>?

  fun <E : BasicElement, C : BasicElement> createStructureFamilyEditorModel(controller: DbEditorModelController,
                                                                            id: ElementIdentity<E>,
                                                                            child: BasicMetaObject<C>): DbEditorModel<E, DbStructureFamilyModelState<C>>

  /**
   * Takes no grant controller, whereas createGrantsEditorModel receives one that may be null.
   */
  fun <E : BasicElement> createAnyGrantsEditorModel(controller: DbEditorModelController, id: ElementIdentity<E>): DbEditorModel<E, *>?

  fun <G : Grants.Grant, U : BasicGrantee, E : BasicElement> createGrantsEditorModel(controller: DbEditorModelController,
                                                                                     id: ElementIdentity<E>,
                                                                                     grantCtl: Grants.Controller<G, U>?): DbEditorModel<E, *>?

  fun <E : BasicElement, T : BasicElement> createReferenceEditorModel(controller: DbEditorModelController,
                                                                      id: ElementIdentity<E>,
                                                                      reference: BasicMetaReference<E, T>,
                                                                      fields: List<BasicMetaField<E>>): DbEditorModel<E, *>?

  fun <E : BasicElement> prepareProperties(dbms: Dbms, meta: BasicMetaObject<E>, fields: List<BasicMetaField<E>>)

  /**
   * Get display title for id and property.
   */
  fun getTitle(dbms: Dbms, id: ElementIdentity<*>, prop: BasicMetaId): String
}
