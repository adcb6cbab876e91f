/*
 * Edits one text value of a model state in a plain-text EditorTextField. The base class reads and
 * writes the value through getText and setText. Each document change calls modified(). Multiline
 * states get an expand popup, and collection states pass line converters to it. The state's small
 * flag decides the reported field size.
 */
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

  /**
   * Built by createEditor when fields are initialized, after the superclass constructor returns,
   * so getController() already works inside it; subclasses may override createEditor to supply
   * another field.
   */
  protected final EditorTextField myEditor = createEditor();

  public DbAdvancedTextEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    super(controller, model, DbTextModelState.<S>accessor());
    // Only multiline states get expand support; for collection states,
    // DbCollectionTextModelState.toLines and fromLines convert between the field text and the
    // expanded view.
    if (model.getState().isMultiline()) {
      if (model.getState() instanceof DbCollectionTextModelState) {
        new ExpandableEditorSupport(myEditor, text -> DbCollectionTextModelState.toLines(text),
                                    lines -> DbCollectionTextModelState.fromLines(lines));
      } else {
        new ExpandableEditorSupport(myEditor);
      }
    }
    // The preferred width comes from columnsToWidth for 20 columns of this field.
    myEditor.setPreferredWidth(columnsToWidth(myEditor, 20));
    myEditor.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        // Each document change is reported to the base class, so the editor counts as modified.
        modified();
      }
    });
    doNotHideEmptyTextOnFocus(myEditor);
  }

  @NotNull
  protected EditorTextField createEditor() {
    EditorTextField setDefaultSelection = new EditorTextField("", getController().getProject(), FileTypes.PLAIN_TEXT);
    AutoSelectListener.INSTANCE.install(setDefaultSelection);
    return setDefaultSelection;
  }

  @Override
  @NotNull
  protected String getText() {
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
    // Small states always report SMALL; for all others the base class picks the size.
    return ((DbTextModelState) getState()).isSmall() ? FieldSize.SMALL : super.getFieldSize();
  }
}
