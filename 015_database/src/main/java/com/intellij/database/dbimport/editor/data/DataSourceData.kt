/*
 * Ties a data source's unique id into the schema editor's element tree: a DATA_SOURCE wrapper node
 * sits under the fake root, and that data source's model root is registered beneath it.
 * registerDataSourceRoot builds this chain in the original owner, or reuses it if the model root
 * is already there. The lookup methods walk parent links from any identity up to the wrapper node
 * and read the id it stores. They then resolve that id to a data source through the project's
 * database facade.
 */
package com.intellij.database.dbimport.editor.data

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.ContextMetaObjectFactory
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaPropertyId
import com.intellij.database.model.properties.PropertyConverter
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementMatcher
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.MultiElementIdentity
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.util.DbImplUtil
import com.intellij.openapi.util.Factory
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Wrapper element data that holds the unique id of a data source; the model root of that data source
 * is registered under it in the editor's element owner.
 */
data class DataSourceData(var dataSourceId: String? = null) {
  companion object {
    @JvmField
    val DATA_SOURCE_ID: BasicMetaPropertyId<String?> = BasicMetaPropertyId.create("DataSourceId", PropertyConverter.T_STRING,
                                                                                 "property.DataSourceId.title")

    @JvmField
    val KIND: ObjectKind = WrapperElementFactory.createKind("DATA_SOURCE", "wrapper.data-source", "wrapper.data-sources")

    @JvmField
    val META: ContextMetaObjectFactory.BasicContextMetaObject<WrapperElement<DataSourceData>> = WrapperElementFactory.createObject(
      KIND, WrapperElement::class.java, Factory { DataSourceData() },
      arrayOf(
        WrapperElementFactory.createProperty(BasicModNamedElement.NAME, "", { it: DataSourceData -> it.dataSourceId ?: "" }, flags = 2),
        WrapperElementFactory.createProperty(DATA_SOURCE_ID, "", DataSourceData::dataSourceId, 1)),
      null,
      allRoots(),
      null)

    private fun allRoots(): Array<BasicMetaObject<*>> {
      // A LinkedHashSet keeps each root meta object once, even when several Dbms values share one,
      // and preserves the order of Dbms.allValues(). Roots that do not cast to BasicElement are
      // skipped.
      val rootObjects: MutableSet<BasicMetaObject<*>> = LinkedHashSet()
      for (dbms in Dbms.allValues()) {
        val plugin = DbImplUtil.getMetaModel(dbms)
        plugin.root.tryCast(BasicElement::class.java)?.let {
          rootObjects.add(it)
        }
      }
      return BasicMetaObject.toArray(rootObjects)
    }

    @JvmStatic
    fun registerDataSourceRoot(oOwner: ElementOwner?, anyId: ElementIdentity<*>, dataSource: RawDataSource): ElementIdentity<WrapperElement<DataSourceData>>? {
      if (oOwner == null) {
        return null
      }
      // Registration must go into the original owner, not a derived one.
      assert(oOwner.original == null) { "Original owner is expected" }

      val root = (dataSource.model as? BasicModel)?.root ?: return null

      val res = oOwner.findIdentity(root)
      // If the model root is already registered, its parent is returned cast to the wrapper meta
      // object, so repeated calls do not add a second wrapper.
      if (res != null) {
        return ElementIdentity.tryCast(oOwner.getParent(res), META)
      }

      // Without a fake root above anyId, nothing is registered and the method returns null.
      val rootId = getRootId(anyId, oOwner) ?: return null
      val dsData = META.get(rootId.metaObject).newDataObject()
      dsData.delegate.dataSourceId = dataSource.uniqueId

      // The wrapper is registered under the fake root before the model root is registered under
      // the wrapper. This order makes the wrapper the root's parent, which is what the lookup
      // above finds on later calls.
      val dsId = oOwner.register(rootId, dsData)
      oOwner.register(dsId, root)
      return dsId
    }

    // Walks up from the (first) identity to the enclosing fake root
    private fun getRootId(anyId: ElementIdentity<*>, oOwner: ElementOwner): ElementIdentity<*>? {
      // For a multi-identity, only its first identity is used to start the walk.
      val identities = MultiElementIdentity.getIdentities(anyId)?.first() ?: anyId
      var rootId: ElementIdentity<*>? = identities
      while (rootId != null && rootId.metaObject.kind != FakeRootData.KIND) {
        rootId = oOwner.getParent(rootId)
      }
      return rootId
    }

    @JvmStatic
    fun getDataSourceId(matcher: ElementMatcher, id: ElementIdentity<*>?): String? {
      val oOwner = matcher.originalOwner ?: return null
      var dsId = id
      // Parents come from the matcher, but the wrapper element is read from the original owner. If
      // no ancestor has the wrapper kind, dsId ends as null and the result is null.
      while (dsId != null && dsId.metaObject.kind != KIND) {
        dsId = matcher.getParent(dsId)
      }

      val ds = dsId?.let { oOwner.find(it) }
      return WrapperElementFactory.getDelegate(ds, DataSourceData::class.java)?.dataSourceId
    }

    @JvmStatic
    fun getDbDataSource(controller: DbEditorModelController, id: ElementIdentity<*>?): DbDataSource? {
      val matcher = controller.matcher
      val dsId = getDataSourceId(matcher, id) ?: return null
      return DbPsiFacade.getInstance(controller.project).findDataSource(dsId)
    }

    @JvmStatic
    fun getDataSource(controller: DbEditorModelController, id: ElementIdentity<*>?): RawDataSource? {
      // Returns the raw data source held inside the resolved DbDataSource.
      val dbDataSource = getDbDataSource(controller, id) ?: return null
      return dbDataSource.delegateDataSource
    }
  }
}
