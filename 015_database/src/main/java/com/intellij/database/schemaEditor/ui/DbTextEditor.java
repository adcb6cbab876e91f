package com.intellij.database.schemaEditor.ui;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;

/** A single-line text property: a plain text field. */
public class DbTextEditor<E extends BasicElement, S extends DbTextModelState> extends DbTextEditorBase<E, S> {
  private final JBTextField myField = new JBTextField();

  public DbTextEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    super(controller, model, DbTextModelState.<S>accessor());
    myField.setColumns(20);
    myField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        modified();
      }
    });
    doNotHideEmptyTextOnFocus(myField);
  }

  @Override
  protected @NotNull String getText() {
    return myField.getText();
  }

  @Override
  protected void setText(@NotNull String text) {
    myField.setText(text);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myField;
  }
}
