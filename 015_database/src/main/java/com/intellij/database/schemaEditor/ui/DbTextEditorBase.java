/*
 * Base for editors whose value is one text string. It moves that text between a subclass-supplied
 * widget (getText/setText) and the model state through a DbTextStateAccessor. It also carries the
 * state's inconsistent flag: while the flag is set, the widget's empty text shows a
 * different-values message instead of the normal empty text. resetImpl loads the flag and the text
 * from the state. applyImpl writes the text back and clears the flag once the text is non-empty;
 * if that fails, it shows the exception message on the component.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.database.util.DbUiUtilCore;
import com.intellij.ui.EditorTextField;
import com.intellij.util.ui.ComponentWithEmptyText;

import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class DbTextEditorBase<E extends BasicElement, S extends DbModelState> extends DbVisualEditorBase<E, S> {
  private final DbTextModelState.DbTextStateAccessor<S> myTextAccessor;
  /**
   * Mirrors the state's inconsistent flag: set in resetImpl and cleared in applyImpl.
   */
  protected boolean myInconsistent;

  public DbTextEditorBase(@NotNull DbEditorController controller,
                          @NotNull DbModelRef<E, S> modelRef,
                          @NotNull DbTextModelState.DbTextStateAccessor<S> textAccessor) {
    super(controller, modelRef);
    myTextAccessor = textAccessor;
  }

  @Override
  protected void applyImpl() {
    S state = getState();
    try {
      // If setText throws, the steps below are skipped, so the state's inconsistent flag is not
      // updated and only the error is shown.
      myTextAccessor.setText(state, getText());
      // Example: the state is inconsistent and the user types "x". isEmpty is then false, so the
      // flag is cleared, the normal empty text returns, and the state stores false. With empty
      // text the flag stays true.
      if (myInconsistent && !isEmpty()) {
        myInconsistent = false;
        markInconsistent(myInconsistent);
      }
      state.setInconsistent(myInconsistent);
      DbUiUtilCore.setError(getComponent(), null);
    }
    catch (Throwable e) {
      DbUiUtilCore.setError(getComponent(), e.getMessage());
    }
  }

  @Override
  protected void resetImpl() {
    S state = getState();
    boolean inconsistent = state.isInconsistent();
    markInconsistent(inconsistent);
    setText(myTextAccessor.getText(state));
    myInconsistent = inconsistent;
  }

  @NotNull
  protected abstract String getText();

  protected abstract void setText(@NotNull String text);

  @Override
  @NotNull
  public FieldSize getFieldSize() {
    FieldSize fieldSize = FieldSize.LARGE;
    return fieldSize;
  }

  @Override
  public boolean isEmpty() {
    return getText().isEmpty();
  }

  @Nls
  @NotNull
  protected String getConsistentEmptyText() {
    return "";
  }

  protected void markInconsistent(boolean isInconsistent) {
    JComponent component = getComponent();
    // The message replaces the normal empty text only while the values differ.
    String emptyText = (isInconsistent ? DatabaseBundle.message("status.text.different.values") : getConsistentEmptyText());
    // Only these two component kinds get the text; any other component shows none.
    if (component instanceof ComponentWithEmptyText) {
      ((ComponentWithEmptyText)component).getEmptyText().setText(emptyText);
    }
    else if (component instanceof EditorTextField) {
      ((EditorTextField)component).setPlaceholder(emptyText);
    }
  }

  public static void doNotHideEmptyTextOnFocus(@NotNull JTextField field) {
    // The predicate keeps the empty text visible whenever the field has no text, even while it has
    // focus.
    field.putClientProperty("StatusVisibleFunction", (Predicate<JTextComponent>)c -> c.getText().isEmpty());
  }

  public static void doNotHideEmptyTextOnFocus(@NotNull EditorTextField field) {
    field.setShowPlaceholderWhenFocused(true);
  }
}
