// Stand-in for the data grid platform: the viewer of an array cell: its elements in a table (position, value); an element edited
// (in an editable grid) sets the cell to the array with the element parsed as one of the array's type.
package com.intellij.database.run.ui;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.datagrid.ObjectNormalizer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Arrays;

public class ArrayGridViewer implements CellViewer {
  private final DataGrid myGrid;
  private final JTable myTable;
  private final JScrollPane myComponent;
  private ModelIndex<GridRow> myRow;
  private ModelIndex<GridColumn> myColumn;
  private Object @Nullable [] myArray;

  public ArrayGridViewer(@NotNull DataGrid grid) {
    myGrid = grid;
    myTable = new JTable(new DefaultTableModel(new Object[]{"#", "value"}, 0) {
      @Override
      public boolean isCellEditable(int row, int column) {
        return column == 1 && myGrid.isEditable();
      }

      @Override
      public void setValueAt(Object value, int row, int column) {
        if (setElement(row, String.valueOf(value))) super.setValueAt(value, row, column);
      }
    });
    myComponent = new JScrollPane(myTable);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myTable;
  }

  /** Shows the elements of the grid's lead selected cell (none when it isn't an array). */
  @Override
  public void update() {
    myRow = myGrid.getSelectionModel().getLeadSelectionRow();
    myColumn = myGrid.getSelectionModel().getLeadSelectionColumn();
    GridColumn column = myGrid.getDataModel().getColumn(myColumn);
    Object value = myRow.isValid(myGrid) && column != null ? myGrid.getDataModel().getValueAt(myRow, myColumn) : null;
    // a driver's array (as the grid holds it) is read into its elements
    if (column != null) value = ObjectNormalizer.JDBC.objectToObject(value, column);
    myArray = value instanceof Object[] array ? array : null;
    DefaultTableModel model = (DefaultTableModel)myTable.getModel();
    model.setRowCount(0);
    if (myArray == null) return;
    for (int i = 0; i < myArray.length; i++) {
      Object e = myArray[i];
      model.addRow(new Object[]{i + 1, e instanceof Object[] nested ? Arrays.deepToString(nested) : e == null ? "NULL" : String.valueOf(e)});
    }
  }

  /** Sets the cell to the array with the element at the position parsed from the text (NULL for null); false when it doesn't parse. */
  private boolean setElement(int index, @NotNull String text) {
    if (myArray == null || index >= myArray.length) return false;
    Class<?> type = myArray.getClass().getComponentType();
    Object element;
    try {
      element = text.equals("NULL") ? null : parse(text.trim(), type);
    }
    catch (IllegalArgumentException e) {
      return false;
    }
    Object[] array = (Object[])Array.newInstance(type, myArray.length);
    System.arraycopy(myArray, 0, array, 0, myArray.length);
    array[index] = element;
    myArray = array;
    myGrid.setCells(ModelIndexSet.forRows(myGrid, myRow.asInteger()), ModelIndexSet.forColumns(myGrid, myColumn.asInteger()), array);
    return true;
  }

  private static @NotNull Object parse(@NotNull String text, @NotNull Class<?> type) {
    if (type == Integer.class) return Integer.valueOf(text);
    if (type == Long.class) return Long.valueOf(text);
    if (type == Short.class) return Short.valueOf(text);
    if (type == Double.class) return Double.valueOf(text);
    if (type == Float.class) return Float.valueOf(text);
    if (type == BigDecimal.class) return new BigDecimal(text);
    if (type == Boolean.class) return Boolean.valueOf(text);
    if (type.isInstance(text)) return text;
    throw new IllegalArgumentException("an element of " + type.getSimpleName() + " isn't edited as text");
  }
}
