/*
 * Shows the columns detected for a CSV import as a two-column table of editable name and type text
 * cells. Every edit goes through a column info's withValue, which returns the column object to
 * store for that row. A name edit keeps a rename only when the new text differs from the source
 * name, and the name cell then shows the source name after it in gray. A context-menu action finds
 * the column info carrying SimplifiableMarker, rewrites the names of the selected rows in a copied
 * item list and hands that list back to the model in one call.
 */
package com.intellij.database.dbimport.editor.editor;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dbimport.editor.data.DetectedColumnsData;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.database.schemaEditor.ui.DbTableCollectionEditor;
import com.intellij.database.util.DbImplUtil;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.table.TableView;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ImmutableColumnInfo;
import com.intellij.util.ui.TableViewModel;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbCsvColumnsEditor<E extends BasicElement> extends DbTableCollectionEditor<E, DetectedColumnsData.Column> {
  public DbCsvColumnsEditor(@NotNull DbEditorController controller,
                            @NotNull DbModelRef<E, DbCollectionModelState<DetectedColumnsData.Column>> model) {
    super(controller, model, false);
    myTable.setShowGrid(false);
  }

  @Override
  protected @Nullable ActionGroup createContextMenu() {
    return new DefaultActionGroup(new SimplifyName());
  }

  @Override
  public @Nullable String getTitle() {
    return null;
  }

  @Override
  protected JBIterable<ColumnInfo<DetectedColumnsData.Column, ?>> createColumns() {
    ImmutableColumnInfo<DetectedColumnsData.Column, String> typeColumnInfo = new ImmutableColumnInfo<>(DatabaseBundle.message("property.Type.title")) {
      @Override
      public String valueOf(DetectedColumnsData.Column value) {
        return value.getType();
      }

      @Override
      public boolean isCellEditable(DetectedColumnsData.Column value) {
        return true;
      }

      @Override
      public TableCellRenderer getRenderer(DetectedColumnsData.Column value) {
        return new ColoredTableCellRenderer() {
          @Override
          protected void customizeCellRenderer(@NotNull JTable table, @Nullable Object value, boolean selected, boolean hasFocus, int row, int column) {
            // A null cell value renders as an empty string, always in gray italics.
            append(value == null? "" : value.toString(), SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES);
          }
        };
      }

      @Override
      public TableCellEditor getEditor(DetectedColumnsData.Column value) {
        return new DefaultCellEditor(new JTextField());
      }

      @Override
      public DetectedColumnsData.Column withValue(DetectedColumnsData.Column item, String value) {
        // A type edit keeps id, source name and rename as they are and only replaces the type.
        return new DetectedColumnsData.Column(item.getId(), item.getSrcName(), item.getRename(), value);
      }
    };

    // Name comes before type; the name column info is the one SimplifyName looks for through its
    // marker.
    return JBIterable.<ColumnInfo<DetectedColumnsData.Column, ?>>of(new ColumnNameInfo(), typeColumnInfo);
  }

  /**
   * Implementing SimplifiableMarker is what lets SimplifyName locate this column among the table's
   * column infos.
   */
  private static class ColumnNameInfo extends ImmutableColumnInfo<DetectedColumnsData.Column, String> implements SimplifyName.SimplifiableMarker {
    private ColumnNameInfo() {
      super(DatabaseBundle.message("column.name.column"));
    }

    @Override
    public String valueOf(DetectedColumnsData.Column value) {
      return value.getName();
    }

    @Override
    public DetectedColumnsData.Column withValue(DetectedColumnsData.Column column, String value) {
      // Returning the same instance when the text is unchanged avoids building a new column for a
      // no-op edit.
      if (Objects.equals(column.getName(), value)) return column;
      // Example: with source name "First Name", typing "First Name" back stores a null rename,
      // while typing "first_name" stores "first_name".
      String rename = Objects.equals(column.getSrcName(), value) ? null : value;
      return column.copy(column.getId(), column.getSrcName(), rename, column.getType());
    }

    @Override
    public TableCellRenderer getRenderer(DetectedColumnsData.Column column) {
      // The source name is captured when the renderer is built; a null column yields an empty
      // string, which turns the gray suffix off.
      String srcName = column == null ? "" : column.getSrcName();
      return new ColoredTableCellRenderer() {
        @Override
        protected void customizeCellRenderer(@NotNull JTable table, @Nullable Object value, boolean selected, boolean hasFocus, int row, int column) {
          String strVal = value == null? "" : value.toString();
          // Example: source "col 1" and value "col_1" render as "col_1 (col 1)", while a value
          // equal to the source renders alone.
          if (!srcName.isEmpty() && !srcName.equals(value)) {
            append(strVal);
            append(" (" + srcName + ")", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES);
          }
          else {
            append(strVal);
          }
        }
      };
    }

    @Override
    public boolean isCellEditable(DetectedColumnsData.Column value) {
      return true;
    }

    @Override
    public TableCellEditor getEditor(DetectedColumnsData.Column column) {
      return new DefaultCellEditor(new JTextField());
    }
  }

  public static class SimplifyName extends DumbAwareAction {
    public SimplifyName() {
      super(DatabaseBundle.message("action.simplify.column.name.text"));
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // Update reads the Swing table's selection, so it runs on the event dispatch thread.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // The action is hidden, not just disabled, when it cannot apply.
      e.getPresentation().setEnabledAndVisible(isEnabled(getTable(e)));
    }

    private static <T> boolean isEnabled(TableView<T> table) {
      ImmutableColumnInfo<T, String> sc = findSimplifiableColumn(table);
      // It needs a marked column, at least one selected row, and at least one selected object
      // whose name cell is editable.
      return sc != null &&
             table.getSelectedRowCount() > 0 &&
             ContainerUtil.or(table.getSelectedObjects(), o -> sc.isCellEditable(o));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      simplify(getTable(e));
    }

    private static <T> void simplify(TableView<T> table) {
      ImmutableColumnInfo<T, String> column = findSimplifiableColumn(table);
      if (column == null) return;
      // Selected row indexes go into a hash set so each item's index can be checked cheaply during
      // the walk.
      IntOpenHashSet selection = new IntOpenHashSet(table.getSelectedRows());
      TableViewModel<T> model = table.getTableViewModel();
      // Edits are made on a copy of the items, and the model sees them only through the single
      // setItems call below.
      List<T> items = new ArrayList<>(model.getItems());
      ListIterator<T> iterator = items.listIterator();
      while (iterator.hasNext()) {
        T item = iterator.next();
        // After next(), previousIndex() is the index of the item just returned, so it is matched
        // against the selected row indexes.
        if (selection.contains(iterator.previousIndex()) && column.isCellEditable(item)) {
          String name = column.valueOf(item);
          // Items with no name are left unchanged.
          if (name == null) continue;
          iterator.set(column.withValue(item, DbImplUtil.simplify(name)));
        }
      }
      model.setItems(items);
    }

    /**
     * Returns the first column info that is both marked and an ImmutableColumnInfo, or null when
     * the table is null or has no such column.
     */
    private static @Nullable <T> ImmutableColumnInfo<T, String> findSimplifiableColumn(@Nullable TableView<T> table) {
      if (table == null) return null;
      ColumnInfo<?, ?>[] infos = table.getTableViewModel().getColumnInfos();
      for (ColumnInfo<?, ?> info : infos) {
        // The unchecked cast relies on the marked column holding String values for items of type
        // T.
        if (info instanceof SimplifiableMarker && info instanceof ImmutableColumnInfo<?, ?> ici) {
          //noinspection unchecked
          return (ImmutableColumnInfo<T, String>)ici;
        }
      }
      return null;
    }

    private static @Nullable TableView<?> getTable(@NotNull AnActionEvent e) {
      // Yields null when the context component is not a TableView, which makes update hide the
      // action.
      return ObjectUtils.tryCast(e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT), TableView.class);
    }

    /**
     * Has no methods; column infos implement it only so findSimplifiableColumn can pick them out.
     */
    public interface SimplifiableMarker {
    }
  }
}
