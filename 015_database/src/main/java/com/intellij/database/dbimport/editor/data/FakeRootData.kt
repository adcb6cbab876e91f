/*
 * Defines the Import wrapper kind and its bound meta object, whose only property is a name and
 * whose children are the five import source meta objects listed below.
 */
package com.intellij.database.dbimport.editor.data

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.model.meta.BasicMetaObject
import kotlin.jvm.JvmField

class FakeRootData {
  companion object {
    @JvmField val KIND: ObjectKind = WrapperElementFactory.createKind("Import", "wrapper.import", "wrapper.imports")

    /**
     * The name getter ignores its FakeRootData argument and returns the kind's name, so every
     * instance reports the same name.
     */
    @JvmField val META: BasicMetaObject<WrapperElement<FakeRootData>> = WrapperElementFactory.createObject(
      KIND, WrapperElement::class.java, { FakeRootData() },
      arrayOf(WrapperElementFactory.createProperty(BasicModNamedElement.NAME, "", { _: FakeRootData -> KIND.name() }, null, 2)),
      null,
      null,
      arrayOf(
        CsvSourceData.META,
        DbTableSourceData.META,
        DbQuerySourceData.META,
        ScriptedSourceData.META,
        DataSourceData.META
      )
    ).bind()
  }
}
