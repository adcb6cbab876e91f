/*
 * Edits a collection-valued model state as a Swing table. The rows live in a ListTableModel whose
 * columns come from the subclass's createColumns, and any change to that model marks the editor as
 * modified. resetImpl copies the state's items into the table and keeps the current selection;
 * applyImpl writes the table's rows back to the state. The constructor wraps the table either in a
 * toolbar-decorated panel for adding and removing rows or in a plain scroll pane, and installs the
 * optional context menu from createContextMenu.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.run.ui.grid.GridColorSchemeUtil;
import com.intellij.database.run.ui.grid.GridColorsScheme;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;
import com.intellij.database.settings.DataGridAppearanceSettings;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.TableView;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbTableCollectionEditor<E extends BasicElement, T> extends DbVisualEditorBase<E, DbCollectionModelState<T>> {
  /**
   * This initializer runs before any subclass constructor body, so createColumns must not depend
   * on subclass instance fields.
   */
  private final ListTableModel<T> myItems = new ListTableModel<>(createColumns().toList().toArray(ColumnInfo.EMPTY_ARRAY)) {
    @Override
    public void addRow() {
      // Rows added from the toolbar are built by the state's item factory, called with null.
      addRow(getState().getItemFactory().createItem(null));
    }
  };
  protected final TableView<T> myTable = new TableView<>(myItems);
  private final JComponent myComponent;

  protected DbTableCollectionEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbCollectionModelState<T>> model, boolean addRemove) {
    super(controller, model);
    setUpColorsFromGridScheme(myTable);
    String modelTitle = getTitle();
    // When the editor has no title of its own, the model title is used in the empty-table text.
    if (modelTitle == null) modelTitle = getModelTitle();
    myTable.getEmptyText().setText(DatabaseBundle.message("status.text.no", modelTitle));
    // Any event the table model fires, including those from setItems during reset, reaches
    // onTableModelChanged and so marks the editor modified.
    myItems.addTableModelListener(new TableModelListener() {
      @Override
      public void tableChanged(TableModelEvent e) {
        onTableModelChanged();
      }
    });
    if (addRemove) {
      ToolbarDecorator decorator = createDecorator();
      myComponent = decorator.createPanel();
    }
    else {
      // With no decorator, the scaled 150x150 size is set on the table's viewport. The decorator
      // path sets the same size on its panel in createDecorator.
      myTable.setPreferredScrollableViewportSize(JBUI.size(150, 150));
      myComponent = ScrollPaneFactory.createScrollPane(myTable, false);
    }
    ActionGroup contextMenu = createContextMenu();
    if (contextMenu != null) {
      final String place = "popup";
      PopupHandler.installPopupMenu(myTable, contextMenu, place);
    }
  }

  @Override
  public boolean unregister(boolean keepModel) {
    // A cell edit in progress is ended only when the superclass actually unregistered.
    if (!super.unregister(keepModel)) return false;
    myTable.stopEditing();
    return true;
  }

  @NotNull
  protected ToolbarDecorator createDecorator() {
    ToolbarDecorator decorator = ToolbarDecorator.createDecorator(myTable).setPreferredSize(JBUI.size(150, 150));
    return decorator;
  }

  public static void setUpColorsFromGridScheme(@NotNull JTable table) {
    GridColorSchemeUtil.setUpTableColors(table, new GridColorsScheme(false, DataGridAppearanceSettings.getSettings()));
  }

  @Nullable
  protected ActionGroup createContextMenu() {
    return null;
  }

  protected void onTableModelChanged() {
    modified();
  }

  protected abstract JBIterable<ColumnInfo<T, ?>> createColumns();

  @Override
  protected void applyImpl() {
    // Goes through setItemsToState so subclasses can change how rows are stored.
    setItemsToState(getItems());
  }

  @NotNull
  public List<T> getItems() {
    List<T> items = myItems.getItems();
    return items;
  }

  protected void setItemsToState(@NotNull List<T> items) {
    getState().setItems(items);
  }

  @Override
  protected void resetImpl() {
    setItems(extractItemsFromState());
  }

  protected void setItems(List<T> items) {
    // The selection is captured before the rows are replaced and restored afterwards, so selected
    // objects that are still present stay selected.
    List<T> selection = myTable.getSelectedObjects();
    myItems.setItems(items);
    myTable.setSelection(selection);
  }

  @NotNull
  protected List<T> extractItemsFromState() {
    // Copying means table edits leave the state's own list untouched until apply.
    return new ArrayList<>(getState().getItems());
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    JComponent component = myComponent;
    return component;
  }

  @Override
  @NotNull
  public FieldSize getFieldSize() {
    FieldSize fieldSize = FieldSize.LARGE;
    return fieldSize;
  }

  @Override
  public boolean isEmpty() {
    // The editor counts as empty when it has zero rows, whatever the state holds.
    return myItems.getRowCount() == 0;
  }

  @Override
  public boolean isVertical() {
    return true;
  }
}
