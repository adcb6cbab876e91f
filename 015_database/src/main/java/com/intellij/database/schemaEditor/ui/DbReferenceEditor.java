package com.intellij.database.schemaEditor.ui;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbIndirectReferenceModelState;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/**
 * A reference to another object typed as its name (e.g. a foreign key's target table): the text is the reference
 * state's value, which the state parses into the reference and resolves to its target.
 */
public class DbReferenceEditor<E extends BasicElement, T extends BasicElement, S extends DbIndirectReferenceModelState<T, String>>
  extends DbTextEditorBase<E, S> {
  protected final EditorTextField myTextField;

  public DbReferenceEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    super(controller, model, DbTextModelState.valueAccessor());
    myTextField = new EditorTextField("", controller.getProject(), FileTypes.PLAIN_TEXT);
    AutoSelectListener.INSTANCE.install(myTextField);
    myTextField.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        modified();
      }
    });
    doNotHideEmptyTextOnFocus(myTextField);
  }

  public static <E extends BasicElement, T extends BasicElement, S extends DbIndirectReferenceModelState<T, String>>
  @NotNull DbReferenceEditor<E, T, S> create(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    return new DbReferenceEditor<>(controller, model);
  }

  @Override
  protected @NotNull String getText() {
    return myTextField.getText();
  }

  @Override
  protected void setText(@NotNull String text) {
    myTextField.setText(text);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myTextField;
  }
}
