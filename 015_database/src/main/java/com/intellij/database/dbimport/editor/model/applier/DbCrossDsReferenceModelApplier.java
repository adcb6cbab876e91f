/*
 * Applies a reference from the editor model to an element and also records which data source the
 * referenced target belongs to. applyImpl looks up the data source id for the state's target id
 * through the controller's matcher, then stores it as a name reference through the second meta
 * reference. After that it hands off to the direct-reference applier. Reset is passed straight
 * through, and resolveImpl is empty.
 */
package com.intellij.database.dbimport.editor.model.applier;

import com.intellij.database.dbimport.editor.data.DataSourceData;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.WrapperElement;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.references.BasicNameReference;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.applier.DbDirectReferenceModelApplier;
import com.intellij.database.schemaEditor.model.state.DbDirectReferenceModelState;

import org.jetbrains.annotations.NotNull;

public class DbCrossDsReferenceModelApplier<E extends BasicElement, T extends BasicElement, S extends DbDirectReferenceModelState<T>>
  extends DbDirectReferenceModelApplier<E, T, S> {
  private final BasicMetaReference<E, WrapperElement<DataSourceData>> myDsRef;

  public DbCrossDsReferenceModelApplier(@NotNull BasicMetaReference<E, T> reference,
                                        @NotNull BasicMetaReference<E, WrapperElement<DataSourceData>> dsRef) {
    super(reference);
    myDsRef = dsRef;
  }

  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
    // The data source reference is written before super.applyImpl sets the main reference.
    myDsRef.set(e, BasicNameReference.create(DataSourceData.getDataSourceId(model.getController().getMatcher(), model.getState().getTargetId())));
    super.applyImpl(model, owner, e);
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
    super.resetImpl(model, owner, e);
  }

  @Override
  public void resolveImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E element) {
  }
}
