package com.intellij.database.dataSource.url;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.NlsContexts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.event.FocusListener;

/** The editor of one URL parameter (or of a property beside the URL) on a data source's page. */
public interface ParamEditor extends Disposable {
  /** The label shown before the field; null: the field has none (a check box carries its own text). */
  @NlsContexts.Label @Nullable String getCaption();

  FieldSize getFieldSize();

  /** The component put on the form: the field with its buttons. */
  @NotNull JComponent getComponent();

  /** The field itself. */
  @NotNull JComponent getEditorComponent();

  @NotNull JComponent getPreferredFocusableComponent();

  void addFocusListener(@NotNull FocusListener listener);

  /** The callback of the user's edits (only the last one set is kept). */
  void setChangeListener(@NotNull Runnable callback);

  @NotNull String getText();

  void setText(@NotNull String text);
}
