/*
 * Extends the key-column editor to index columns by adding a sort order to each column. The list
 * view shows " DESC" after descending columns. The nested IndexColumnEditor adds an order combo
 * box below the inherited rows. Its set method copies the item's sorting into the combo box. Its
 * get method lets the base class build the item and then writes the chosen sorting into it.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbIndexColumnsModelApplier;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.SimpleColoredComponent;

import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DbIndexColumnsEditor<E extends BasicElement, C extends DbIndexColumnsModelApplier.IndexColumn>
  extends DbKeyColumnsEditor<E, C> {

  public DbIndexColumnsEditor(@NotNull DbEditorController controller,
                              @NotNull DbModelRef<E, DbCollectionModelState<C>> model) {
    super(controller, model);
  }

  @Override
  public DbIndexColumnsEditor<E, C>.IndexColumnEditor createEditor() {
    return new IndexColumnEditor();
  }

  @Override
  protected void render(@NotNull SimpleColoredComponent component, @NlsSafe @NotNull C value) {
    super.render(component, value);
    // Only DESCENDING adds a suffix, so ascending and NONE columns look the same as plain key
    // columns.
    if (value.sorting == DasIndex.Sorting.DESCENDING) component.append(" DESC");
  }

  public class IndexColumnEditor extends DbKeyColumnsEditor<E, C>.KeyColumnEditor {
    /**
     * Offers every Sorting constant, NONE included, in declaration order.
     */
    final ComboBox<DasIndex.Sorting> mySorting = new ComboBox<>(DasIndex.Sorting.values());

    @Override
    protected List<Pair<@Nls String, JComponent>> createComponents() {
      List<Pair<@Nls String, JComponent>> res = super.createComponents();
      // The row is appended to the base rows, so the order selector sits below the column name
      // field.
      res.add(Pair.create(DatabaseBundle.message("label.order"), mySorting));
      return res;
    }

    @Override
    public void set(C item) {
      super.set(item);
      mySorting.setSelectedItem(item.sorting);
    }

    @Override
    public C get() {
      C res = super.get();
      // getSelectedItem can return null when nothing is selected, so NONE is used and sorting is
      // never left null.
      res.sorting = Objects.requireNonNullElse((DasIndex.Sorting)mySorting.getSelectedItem(), DasIndex.Sorting.NONE);
      return res;
    }
  }
}
