package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.dataSource.url.ParamEditor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.DocumentEvent;

/** Parameters edited in a text field of the given size, with optional buttons beside it (choose a file...). */
public class TextFieldTypeDescriptor extends BaseTypeDescriptor {
  private final FieldSize mySize;
  private final AnAction[] myActions;

  public TextFieldTypeDescriptor(@NotNull String id) {
    this(id, FieldSize.MEDIUM);
  }

  public TextFieldTypeDescriptor(@NotNull String id, @NotNull FieldSize size, AnAction @NotNull ... actions) {
    super(id);
    mySize = size;
    myActions = actions;
  }

  @Override
  public @NotNull ParamEditor createField(@NotNull String type, @NotNull String param, @Nullable String configuration,
                                          @NotNull DataInterchange interchange) {
    return new TextParamEditor(interchange, mySize, formatCaption(type, param), myActions);
  }

  /** A text field editor. */
  static final class TextParamEditor extends ParamEditorBase<JBTextField> {
    TextParamEditor(@NotNull DataInterchange interchange, @NotNull FieldSize size, @NotNull String caption, AnAction @NotNull ... actions) {
      super(new JBTextField(), interchange, size, caption, actions);
      getEditorComponent().getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull DocumentEvent e) {
          fireChanged();
        }
      });
    }

    @Override
    public @NotNull String getText() {
      return getEditorComponent().getText();
    }

    @Override
    public void setText(@NotNull String text) {
      if (!text.equals(getEditorComponent().getText())) getEditorComponent().setText(text);
    }
  }
}
