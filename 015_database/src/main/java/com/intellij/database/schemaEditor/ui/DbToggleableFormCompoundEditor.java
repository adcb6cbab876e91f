/*
 * Builds a compound form editor whose form is switched on and off by a checkbox placed either
 * beside it or above it. The user can only tick or untick the box. When the model state is
 * inconsistent, resetImpl shows the indeterminate state, and applyImpl writes that inconsistency
 * back. Subclasses store the on/off value through setToggleState and getToggleState. Every tick or
 * untick marks the editor modified and re-evaluates enablement, so the form is enabled only while
 * the state is enabled and the box is selected.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.dataSource.url.ui.DatabaseUIUtils;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbCompoundModelState;
import com.intellij.openapi.util.Condition;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ThreeStateCheckBox;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbToggleableFormCompoundEditor<E extends BasicElement, S extends DbCompoundModelState> extends DbFormCompoundEditor<E, S> {
  private ThreeStateCheckBox myBox;
  private JComponent myForm;

  protected DbToggleableFormCompoundEditor(@NotNull DbEditorController controller,
                                           @NotNull DbModelRef<E, S> model,
                                           @NotNull Condition<DbModelRef<?, ?>> filter) {
    super(controller, model, filter);
  }

  @Override
  protected @NotNull JComponent createComponent() {
    myBox = new ThreeStateCheckBox(getModelTitle());
    // The user can only switch between selected and not selected; DONT_CARE is set only in code,
    // by resetImpl.
    myBox.setThirdStateEnabled(false);
    myBox.setBorder(JBUI.Borders.emptyRight(10));
    myBox.addItemListener(e -> onChecked());

    FieldSize size = super.getFieldSize();
    boolean vertical = isVertical();
    // The box gets its own row above the form when the inherited size is LARGE or the editor is
    // vertical. Otherwise both share one row: the box sits in column 0 and the form spans total
    // columns starting at column 1.
    boolean boxOnTop = size == FieldSize.LARGE || vertical;
    int total = getWidth(boxOnTop ? FieldSize.LARGE : FieldSize.MEDIUM);

    myForm = createForm(total);

    JPanel panel = new JPanel(new GridLayoutManager(boxOnTop ? 2 : 1, COMPOUND_GRID_WIDTH));
    if (boxOnTop) {
      panel.add(myBox, DatabaseUIUtils.createRowConstraints(0));
      panel.add(myForm, DatabaseUIUtils.createRowConstraints(1));
    }
    else {
      panel.add(myBox, createConstraint(0, 0, 1, false));
      panel.add(myForm, createConstraint(0, 1, total, false));
    }
    return panel;
  }

  @Override
  public @Nullable String getTitle() {
    return null;
  }

  private void onChecked() {
    // Changes into DONT_CARE, which only resetImpl produces, are not counted as modifications.
    if (myBox.getState() == ThreeStateCheckBox.State.DONT_CARE) return;
    modified();
    updateEnabled();
  }

  @Override
  public void applyImpl() {
    super.applyImpl();
    if (myBox.getState() == ThreeStateCheckBox.State.DONT_CARE) {
      getState().setInconsistent(true);
    }
    // DONT_CARE counts as toggled on; only NOT_SELECTED stores false.
    setToggleState(myBox.getState() != ThreeStateCheckBox.State.NOT_SELECTED);
  }

  @Override
  public void resetImpl() {
    super.resetImpl();
    if (getState().isInconsistent()) {
      myBox.setState(ThreeStateCheckBox.State.DONT_CARE);
    }
    else {
      myBox.setSelected(getToggleState());
    }
  }

  @Override
  public @NotNull FieldSize getFieldSize() {
    // The reported size is always LARGE, while createComponent lays itself out by the inherited
    // size from super.getFieldSize.
    return FieldSize.LARGE;
  }

  protected abstract void setToggleState(boolean toggle);

  protected abstract boolean getToggleState();

  @Override
  protected void setEnabled(boolean state) {
    super.setEnabled(state);
    DbVisualEditorBase.setEnabled(myForm, state && myBox.isSelected());
  }
}
