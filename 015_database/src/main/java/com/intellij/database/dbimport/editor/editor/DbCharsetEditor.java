package com.intellij.database.dbimport.editor.editor;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState;
import com.intellij.database.schemaEditor.ui.DbComboBoxEditor;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.util.containers.JBIterable;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;

import java.nio.charset.Charset;

/** The charset a CSV file is read in: a combo box of the charsets this Java has. */
public class DbCharsetEditor<E extends BasicElement> extends DbComboBoxEditor<E, Charset, DbSingleValueModelState<Charset>> {
  public DbCharsetEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbSingleValueModelState<Charset>> model) {
    super(controller, model);
  }

  @Override
  protected JBIterable<Charset> prepareItems() {
    return JBIterable.from(Charset.availableCharsets().values());
  }

  @Override
  protected void renderValue(ColoredTextContainer renderer, Charset value) {
    renderer.append(value.displayName(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }
}
