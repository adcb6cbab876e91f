/*
 * Holds the settings of an import source given by a file path and a loader name, plus an optional
 * header flag and detected columns. The companion declares property ids and a meta-object that
 * expose these fields to the model layer, which creates blank instances through the supplied
 * constructor call.
 */
package com.intellij.database.dbimport.editor.data

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.ContextMetaObjectFactory
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.model.meta.BasicMetaPropertyId
import com.intellij.database.model.properties.PropertyConverter
import com.intellij.util.PathUtil

/**
 * All fields are mutable and default to empty strings, a null header flag and no columns.
 */
data class ScriptedSourceData(
  var path: String = "",
  var loader: String = "",
  var firstRowIsHeader: Boolean? = null,
  override var columns: List<DetectedColumnsData.Column> = emptyList()
) : Cloneable, DetectedColumnsData {

  /**
   * An empty path yields "<incomplete>"; otherwise only the file-name part is kept, so
   * "/data/rows.csv" gives "rows.csv".
   */
  val name: String
    get() = if (path.isEmpty()) "<incomplete>" else PathUtil.getFileName(path)

  public override fun clone(): ScriptedSourceData {
    // copy() alone would share the same list object, so the columns are copied into a new
    // ArrayList; the Column elements themselves are still shared.
    return copy(columns = ArrayList(columns))
  }

  companion object {
    @JvmField
    val PATH: BasicMetaPropertyId<String> = BasicMetaPropertyId.create("Path", PropertyConverter.T_STRING, "property.Path.title")
    @JvmField
    val LOADER: BasicMetaPropertyId<String> = BasicMetaPropertyId.create("Loader", PropertyConverter.T_STRING, "property.Loader.title")
    @JvmField
    val KIND: ObjectKind = WrapperElementFactory.createKind("SCRIPTED_SOURCE",
                                                            "wrapper.scripted-source",
                                                            "wrapper.scripted-sources")

    /**
     * Name is read from the derived getter with null where the other properties have a number, and
     * the header flag reuses the CSV property id with a null default, so an unset flag stays null
     * rather than false.
     */
    @JvmField
    val META: ContextMetaObjectFactory.BasicContextMetaObject<WrapperElement<ScriptedSourceData>> = WrapperElementFactory.createObject(
      /* kind = */ KIND,
      /* modelClass = */ WrapperElement::class.java,
      /* mutableModelSupplier = */ { ScriptedSourceData() },
      /* propertys = */
      arrayOf(

        WrapperElementFactory.createProperty(BasicModNamedElement.NAME, "", ScriptedSourceData::name, null, 2),
        WrapperElementFactory.createProperty(PATH, "", ScriptedSourceData::path, 0),
        WrapperElementFactory.createProperty(LOADER, "", ScriptedSourceData::loader, 0),
        WrapperElementFactory.createProperty(
          CsvSourceData.FIRST_ROW_IS_HEADER,
          null,
          ScriptedSourceData::firstRowIsHeader,
          0
        ),

        WrapperElementFactory.createProperty(DetectedColumnsData.COLUMNS,
                                             emptyList<DetectedColumnsData.Column>(),
                                             ScriptedSourceData::columns,
                                             0)),
      null,
      null,
      /* objects = */ arrayOf(
      MappingData.META
    ))
  }
}
