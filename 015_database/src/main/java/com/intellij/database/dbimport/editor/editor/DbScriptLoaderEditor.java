package com.intellij.database.dbimport.editor.editor;

import com.intellij.database.loaders.DataLoader;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState;
import com.intellij.database.schemaEditor.ui.DbComboBoxEditor;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.grid.scripting.impl.DataLoaderManager;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** The data loader a scripted source is read with: a combo box of the ids of the registered loaders. */
public class DbScriptLoaderEditor<E extends BasicElement> extends DbComboBoxEditor<E, String, DbSingleValueModelState<String>> {
  public DbScriptLoaderEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbSingleValueModelState<String>> model) {
    super(controller, model);
  }

  @Override
  protected JBIterable<String> prepareItems() {
    return JBIterable.from(DataLoaderManager.getInstance().getDataLoaders()).map(DataLoader::getId);
  }
}
