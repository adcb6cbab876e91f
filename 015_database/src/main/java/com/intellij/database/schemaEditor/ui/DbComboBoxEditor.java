/*
 * Edits one value of a single-value model state through a combo box whose items are the subclass's
 * candidate values, preceded by a sentinel entry for "no value" when the state's default is null.
 * Each selection change marks the editor modified. applyImpl writes the selection into the state
 * and resetImpl reads it back, so a null selection stands for an inconsistent state and shows as
 * gray "different values" text. The items are built when the field is initialised and rebuilt by
 * updateModel, and the box width follows getColumns.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

public abstract class DbComboBoxEditor<E extends BasicElement, V, S extends DbSingleValueModelState<V>> extends DbVisualEditorBase<E, S> {

  /**
   * Only the preferred width is overridden, from the column count; the height stays what the combo
   * box itself computes.
   */
  protected final ComboBox<Object> myBox = new ComboBox<>(getItems()) {
    @Override
    public Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      return new Dimension(DbVisualEditorBase.columnsToWidth(this, DbComboBoxEditor.this.getColumns()), size.height);
    }
  };

  protected DbComboBoxEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    super(controller, model);
    myBox.addItemListener(e -> modified());
    myBox.setRenderer(new ListCellRenderer<>() {
      // One component is reused for every cell, so it is cleared before each render because append
      // adds to any text already there.
      private final SimpleColoredComponent myLine = new SimpleColoredComponent();

      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean hasFocus) {
        myLine.clear();
        myLine.setOpaque(true);
        myLine.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        renderItem(value, myLine);
        return myLine;
      }
    });
  }

  /**
   * Eight columns per unit of the field size's scale, so subclasses that change getFieldSize also
   * change the box width.
   */
  protected int getColumns() {
    return 8 * getFieldSize().getScale();
  }

  protected void updateModel() {
    DefaultComboBoxModel<Object> model = (DefaultComboBoxModel<Object>)myBox.getModel();
    // The selection is saved first because removeAllElements clears it, and it is put back once
    // the new items are in.
    Object selection = model.getSelectedItem();
    model.removeAllElements();
    model.addAll(Arrays.asList(getItems()));
    model.setSelectedItem(selection);
  }

  /**
   * A null value means there is no single selection (the state is inconsistent), the sentinel
   * means an explicit null value, and anything else is cast to V and rendered as a value.
   */
  protected void renderItem(Object value, SimpleColoredComponent renderer) {
    if (value == null) {
      renderer.append(DatabaseBundle.message("status.text.different.values"), SimpleTextAttributes.GRAY_ATTRIBUTES);
    }
    else if (isNull(value)) {
      renderNullValue(renderer);
    }
    else {
      //noinspection unchecked
      renderValue(renderer, (V)value);
    }
  }

  protected void renderNullValue(SimpleColoredComponent renderer) {
    renderer.append("");
  }

  protected void renderValue(ColoredTextContainer renderer, V value) {
    renderer.append(value.toString(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  private Object[] getItems() {
    List<Object> res = new ArrayList<>();
    // The sentinel is offered only when the state's default is null, so a null value can be chosen
    // from the list.
    if (DbSingleValueModelState.getDefaultValue(getApplier()) == null) {
      res.add(ObjectUtils.NULL);
    }
    prepareItems().addAllTo(res);
    return res.toArray();
  }

  protected abstract JBIterable<V> prepareItems();

  @Override
  public void applyImpl() {
    Object value = myBox.getSelectedItem();
    DbSingleValueModelState<V> state = (DbSingleValueModelState<V>)getState();
    //noinspection unchecked
    state.setValue(isNull(value) ? null : (V)value);
    state.setInconsistent(value == null);
  }

  protected static boolean isNull(Object value) {
    return value == ObjectUtils.NULL;
  }

  @Override
  public void resetImpl() {
    DbSingleValueModelState<V> state = (DbSingleValueModelState<V>)getState();
    V value = state.getValue();
    // Inverse of applyImpl: an inconsistent state selects nothing, a null value selects the
    // sentinel, and any other value is selected as is.
    myBox.setSelectedItem(state.isInconsistent() ? null : value == null ? ObjectUtils.NULL : value);
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return myBox;
  }

  @Override
  @NotNull
  public FieldSize getFieldSize() {
    return FieldSize.MEDIUM;
  }

  @Override
  public boolean isEmpty() {
    // Compared by identity with the state's default value, not with equals.
    return myBox.getSelectedItem() == DbSingleValueModelState.getDefaultValue(getApplier());
  }
}
