package com.intellij.database.dbimport.editor.editor;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.database.schemaEditor.ui.DbTextEditorBase;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;

/** A file path property: a text field with a button that picks a file. */
public class DbPathEditor<E extends BasicElement> extends DbTextEditorBase<E, DbTextModelState> {
  private final JBTextField myField = new JBTextField();
  private final TextFieldWithBrowseButton myComponent = new TextFieldWithBrowseButton(myField);

  public DbPathEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbTextModelState> model) {
    super(controller, model, DbTextModelState.accessor());
    myField.setColumns(30);
    myField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        modified();
      }
    });
    doNotHideEmptyTextOnFocus(myField);
    myComponent.addBrowseFolderListener(controller.getProject(), FileChooserDescriptorFactory.createSingleFileDescriptor());
  }

  /** The file at the path, or null when the path is empty or names no file. */
  public static @Nullable VirtualFile findFile(@Nullable String path) {
    if (StringUtil.isEmptyOrSpaces(path)) return null;
    return LocalFileSystem.getInstance().refreshAndFindFileByPath(path.trim());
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
  protected void markInconsistent(boolean isInconsistent) {
    // The placeholder belongs to the text field inside the component with the button.
    myField.getEmptyText().setText(isInconsistent ? DatabaseBundle.message("status.text.different.values") : getConsistentEmptyText());
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }
}
