/*
 * Extends the indirect reference applier so a mapping's reference also carries the auto-name and
 * defines-table flags between the editor model state and the wrapped MappingData. Apply writes the
 * flags to the element after the base apply, and reset reads them back after the base reset.
 * copyState carries the flags plus the created target id cache. When the mapping defines its own
 * table, base resolution is skipped and the reference is built straight from the state.
 */
package com.intellij.database.dbimport.editor.model.applier

import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.dbimport.editor.model.state.DbAutoReferenceModelState
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.meta.BasicMetaReference
import com.intellij.database.model.properties.BasicReference
import com.intellij.database.schemaEditor.DbEditorElementReference
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.applier.DbIndirectReferenceModelApplier

class DbAutoReferenceApplier<E : WrapperElement<MappingData>, T : BasicElement, S : DbAutoReferenceModelState<T>>(
  reference: BasicMetaReference<E, T>,
  parser: DbIndirectReferenceModelApplier.RefParser<String>
) : DbIndirectReferenceModelApplier<E, T, String, S>(reference, parser) {
  override fun applyImpl(model: DbEditorModel<E, S>, owner: ElementOwner, e: E) {
    super.applyImpl(model, owner, e)
    e.delegate.isAutoName = model.state.isAutoName
    e.delegate.definesTable = model.state.definesTable
  }

  override fun resolveImpl(model: DbEditorModel<E, S>, owner: ElementOwner, e: E) {
    if (!model.state.definesTable) super.resolveImpl(model, owner, e)
  }

  override fun getReferenceValue(model: DbEditorModel<E, S>, owner: ElementOwner, e: E): BasicReference? {
    val targetId = model.state.targetId
    // When the target id is null or the mapping defines the table, the reference comes from
    // targetId and actualRef via createOpt instead of from the base class.
    return if (targetId == null || model.state.definesTable) {
      DbEditorElementReference.createOpt(targetId, model.state.actualRef)
    }
    else super.getReferenceValue(model, owner, e)
  }

  override fun resetImpl(model: DbEditorModel<E, S>, owner: ElementOwner, e: E) {
    super.resetImpl(model, owner, e)
    model.state.isAutoName = e.delegate.isAutoName
    model.state.definesTable = e.delegate.definesTable
  }

  override fun copyState(from: DbEditorModel<E, S>, to: DbEditorModel<E, S>) {
    super.copyState(from, to)
    to.state.isAutoName = from.state.isAutoName
    to.state.definesTable = from.state.definesTable
    to.state.createdTargetIdCache = from.state.createdTargetIdCache
  }
}
