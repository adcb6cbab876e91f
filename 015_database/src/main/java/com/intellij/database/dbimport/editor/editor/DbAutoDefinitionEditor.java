/*
 * Keeps an auto-definition state in step with whether a structure node editor exists for the same
 * element identity. applyImpl records manual mode when such an editor is present. resetImpl
 * replays that flag, creating the structure node editor in manual mode or unregistering an
 * existing one's editors otherwise. A model listener unregisters this editor once its own model is
 * removed.
 */
package com.intellij.database.dbimport.editor.editor;

import com.intellij.database.dbimport.editor.model.state.DbAutoDefinitionState;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelListener;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.database.schemaEditor.ui.DbEditorBase;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.database.schemaEditor.ui.DbStructureNodeEditor;
import com.intellij.database.schemaEditor.ui.DbStructureNodeTreeModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbAutoDefinitionEditor<E extends BasicElement> extends DbEditorBase<E, DbAutoDefinitionState> {
  public DbAutoDefinitionEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbAutoDefinitionState> modelRef) {
    super(controller, modelRef);
  }

  @Override
  public void updateState() {
    // nothing to do
  }

  @Override
  protected @Nullable DbEditorModelListener createModelListener() {
    return new DbEditorModelListener() {
      @Override
      public void removed(@NotNull DbEditorModel<?, ?> model) {
        // Other models' removals are ignored; only removal of the model this editor refers to
        // detaches it.
        if (getModelRef().isRefTo(model)) {
          unregister(false);
        }
      }
    };
  }

  @Override
  public boolean isEmpty() {
    // Always reports non-empty.
    return false;
  }

  @Override
  protected void applyImpl() {
    DbStructureNodeEditor<?, ?> se = DbStructureNodeTreeModel.getEditor(getController(), getIdentity());
    // Manual mode is true exactly when a structure node editor is currently registered for this
    // identity.
    getState().setInManualMode(se != null);
  }

  @Override
  protected void resetImpl() {
    DbModelRef<E, DbStructureObjectModelState<E>> sm = DbStructureNodeTreeModel.getNodeModel(getController(), getIdentity());
    // Without a node model there is nothing to create or remove, so reset does nothing.
    if (sm != null) {
      if (getState().isInManualMode()) {
        getController().createStructureNodeEditor(sm);
      }
      else {
        DbStructureNodeEditor<?, ?> e = getController().getStructureNodeEditor(sm);
        if (e != null) {
          // Drops only the node's editors rather than the node itself, leaving the structure model
          // in place.
          e.unregisterEditorsOnly();
        }
      }
    }
  }
}
