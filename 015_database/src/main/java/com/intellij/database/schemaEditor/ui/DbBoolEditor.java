/*
 * Edits a single boolean model value with a three-state check box whose third state marks an
 * inconsistent value. resetImpl copies the model state into the box, each user toggle calls
 * modified(), and applyImpl writes the box back into the state. The text colour follows the
 * element's change status.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.intellij.util.ui.UIUtil;

import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbBoolEditor<E extends BasicElement, S extends DbSingleValueModelState<Boolean>> extends DbVisualEditorBase<E, S> {
  private final ThreeStateCheckBox myBox = new ThreeStateCheckBox(getModelTitle());

  public DbBoolEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    super(controller, model);

    DbFormCompoundEditor.installFieldPopupHandler(myBox);

    // Users cannot click through to DONT_CARE, so it appears only when resetImpl loads an
    // inconsistent state.
    myBox.setThirdStateEnabled(false);
    myBox.addItemListener(e -> modified());
  }

  @Override
  public void applyImpl() {
    S state = getState();
    state.setValue(myBox.isSelected());
    state.setInconsistent(myBox.getState() == ThreeStateCheckBox.State.DONT_CARE);
  }

  @Override
  public void resetImpl() {
    S state = getState();
    // Inconsistency takes priority over the value, and a null value shows as NOT_SELECTED.
    myBox.setState(state.isInconsistent()   ? ThreeStateCheckBox.State.DONT_CARE
                   : Boolean.TRUE.equals(state.getValue()) ? ThreeStateCheckBox.State.SELECTED
                                               : ThreeStateCheckBox.State.NOT_SELECTED
    );
  }

  @Override
  protected void updateStatus(FileStatus status) {
    // An unchanged element keeps the normal label colour; any other status uses that status's
    // colour.
    myBox.setForeground(status == FileStatus.NOT_CHANGED ? UIUtil.getLabelForeground() : status.getColor());
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myBox;
  }

  @Override
  public @Nullable String getTitle() {
    return null;
  }

  @Override
  public @NotNull FieldSize getFieldSize() {
    String text = myBox.getText();
    // A title of 30 or more characters asks for a large field, 29 or fewer for a small one.
    return text != null && text.length() >= 30 ? FieldSize.LARGE : FieldSize.SMALL;
  }

  @Override
  public boolean isEmpty() {
    // The box counts as empty when its selection equals the applier's default value; a null
    // default never equals the boxed selection.
    return Objects.equals(myBox.isSelected(), DbSingleValueModelState.getDefaultValue(getApplier()));
  }
}
