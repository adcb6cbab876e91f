package com.intellij.database.schemaEditor.ui;

import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbCollectionTextModelState;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.ExpandableEditorSupport;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class DbAdvancedTextEditor<E extends BasicElement, S extends DbTextModelState> extends DbTextEditorBase<E, S> {
  protected final EditorTextField myEditor = createEditor();

  public DbAdvancedTextEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    super(controller, model, DbTextModelState.accessor());

    // Expandable popup editing is offered only for multiline states.
    if (model.getState().isMultiline()) {
      if (model.getState() instanceof DbCollectionTextModelState) {
        // Collection states are edited one item per line in the popup and joined back into a
        // single text when it closes.
        new ExpandableEditorSupport(
          myEditor,
          text -> DbCollectionTextModelState.toLines((String)text),
          lines -> DbCollectionTextModelState.<String>fromLines((Iterable<String>)lines));
      }
      else {
        new ExpandableEditorSupport(myEditor);
      }
    }
    // Preferred width is sized for about 20 columns of text.
    myEditor.setPreferredWidth(columnsToWidth(myEditor, 20));

    // Every document change marks the editor modified, including changes made by setText during
    // reset.
    myEditor.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent e) {
        modified();
      }
    });

    doNotHideEmptyTextOnFocus(myEditor);
  }

  protected @NotNull EditorTextField createEditor() {
    EditorTextField res = new EditorTextField("", getController().getProject(), FileTypes.PLAIN_TEXT);
    AutoSelectListener.INSTANCE.install(res);
    return res;
  }

  @Override
  protected @NotNull String getText() {
    return myEditor.getText();
  }

  @Override
  protected void setText(@NotNull String text) {
    myEditor.setText(text);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myEditor;
  }

  @Override
  public @NotNull FieldSize getFieldSize() {
    // Small states shrink the field; otherwise the base class decides.
    return getState().isSmall() ? FieldSize.SMALL : super.getFieldSize();
  }
}
