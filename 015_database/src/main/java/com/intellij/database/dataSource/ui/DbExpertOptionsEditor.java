/*
 * Shows the expert-level option providers for a target type as a two-column table of names and
 * values, with an HTML pane below it that describes the selected option. Option values are held in
 * DbOptionsValues, separate from any target. reset loads them from a target and rebuilds the rows,
 * table edits change only these held values, and apply writes all of them back through each
 * provider's store. Each value cell's editor and renderer are built from the provider's own
 * editor, created against the target returned by the temporary-target supplier.
 */
package com.intellij.database.dataSource.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.DbOptionProvider;
import com.intellij.database.dataSource.DbOptionProvider.EditorDesc;
import com.intellij.database.dataSource.ui.DbExpertOptionsEditor.DbOptionsValues.OptionValue;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Getter;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.TableCellState;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.table.TableView;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public class DbExpertOptionsEditor<Target> {
  private final TableView<OptionValue<Target, ?>> myTable;
  private final ListTableModel<OptionValue<Target, ?>> myModel;
  private final DbOptionsValues<Target> myAllValues;
  private final DataContext myDataContext;
  private final Splitter myPanel;
  private final JEditorPane myDescription;
  /**
   * Called again for every value cell that is rendered or edited; its result, not the target given
   * to reset or apply, is what each provider's getEditor receives.
   */
  private final Supplier<Target> myTempTarget;

  public DbExpertOptionsEditor(Project project,
                               Class<Target> aClass,
                               Supplier<Target> tempTarget,
                               @NotNull DataContext dataContext) {
    myTempTarget = tempTarget;
    // Only providers whose UI location is EXPERT are kept here; filtering by applicability to a
    // particular target happens later, in updateList.
    myAllValues = new DbOptionsValues<>(project, aClass,
                                        (provider) -> provider.getLocation() == DbOptionProvider.UiLocation.EXPERT);
    myDataContext = dataContext;
    myModel = new ListTableModel<>(new NameColumnInfo(), new ValueColumnInfo());
    myTable = new TableView<>(myModel);
    // Column 1 is the value column; the name column takes the remaining width.
    myTable.getColumnModel().getColumn(1).setPreferredWidth(JBUI.scale(120));
    myTable.getEmptyText().setText(DatabaseBundle.message("status.text.not.expert.options.available"));

    // Splits top and bottom, with the table getting 70% of the height and the description pane the
    // rest.
    myPanel = new Splitter(true, 0.7f);
    myPanel.setFirstComponent(ScrollPaneFactory.createScrollPane(myTable, true));
    myDescription = new JEditorPane("text/html", "");
    myDescription.setEditorKit(HTMLEditorKitBuilder.simple());
    myDescription.setEditable(false);
    myDescription.setPreferredSize(JBUI.size(100, 100));
    myPanel.setSecondComponent(myDescription);
    myPanel.setPreferredSize(JBUI.size(400, 300));

    // Shows the placeholder text before any row is selected; the listener below then keeps the
    // pane in step with the selection.
    updateDescription();
    myTable.getSelectionModel().addListSelectionListener(e -> updateDescription());
  }

  private void updateDescription() {
    OptionValue<Target, ?> v = myTable.getSelectedObject();
    myDescription.setText(v == null ? DatabaseBundle.message("select.option.to.see.description") : v.provider.getDescription());
  }

  public void updateList(Target target) {
    // Rows are the held values whose provider is applicable to the target in this project;
    // getFiltered returns a list marked unmodifiable, so it is copied into an ArrayList for the
    // model.
    myModel.setItems(new ArrayList<>(myAllValues.getFiltered(target)));
  }

  public JComponent getComponent() {
    return myPanel;
  }

  public JComponent getPreferredFocusedComponent() {
    return myTable;
  }

  public void apply(Target target) {
    // Stores every held value, including those of providers not applicable to the target and
    // therefore not shown as rows.
    myAllValues.apply(target);
  }

  public void reset(Target target) {
    // Values are loaded before the rows are rebuilt, so the table shows the target's values.
    myAllValues.reset(target);
    updateList(target);
  }

  private class NameColumnInfo extends ColumnInfo<OptionValue<Target, ?>, OptionValue<Target,?>> {
    private NameColumnInfo() {
      super(DatabaseBundle.message("expert.properties.column.name.name"));
    }

    @Nullable
    @Override
    public OptionValue<Target,?> valueOf(OptionValue<Target, ?> value) {
      return value;
    }

    @Nullable
    @Override
    public TableCellRenderer getRenderer(OptionValue<Target, ?> value) {
      return new ColoredTableCellRenderer() {
        @Override
        protected void customizeCellRenderer(@NotNull JTable table, @Nullable Object value, boolean selected, boolean hasFocus, int row,
                                             int column) {
          OptionValue ov = value instanceof OptionValue ? (OptionValue)value : null;
          if (ov != null) {
            // options that differ from their default value are shown in bold
            Object defVal = ov.provider.load(null);
            SimpleTextAttributes attributes =
              Objects.equals(defVal, ov.value) ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES;
            append(UIUtil.removeMnemonic(ov.provider.getDisplayName()), attributes);
          }
        }
      };
    }
  }

  /**
   * For every render or edit call, both the renderer and the editor build a fresh component from
   * the row's provider. An edited value returns as a new OptionValue, and setValue copies it into
   * the row's held value.
   */
  private class ValueColumnInfo extends ColumnInfo<OptionValue<Target, ?>, OptionValue<Target,?>> {
    private final AbstractTableCellEditor myEditor = new AbstractTableCellEditor() {
      // Getter of the component currently being edited, or null when the provider offered no
      // editor.
      private Getter<OptionValue<Target,Object>> myGetter;

      @Override
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        EditorDesc<OptionValue<Target,Object>> component = getEditor(table, value, true, true);
        myGetter = component == null ? null : component.getter;
        // A provider without an editor gets an error icon instead of an input, and
        // getCellEditorValue then returns null.
        return component == null ? new JBLabel(AllIcons.General.Error) : component.component;
      }

      @Override
      public Object getCellEditorValue() {
        // The getter wraps the component's current input in a new OptionValue for the same
        // provider, which setValue copies into the row.
        return myGetter == null ? null : myGetter.get();
      }
    };

    private final TableCellRenderer myRenderer = new TableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Rendering also creates a full provider editor, wired to write changes back, and paints
        // its component; the renderer passes the real selection and focus flags, while the editor
        // always passes true for both.
        EditorDesc<?> editor = getEditor(table, value, isSelected, hasFocus);
        return editor == null ? new JBLabel(AllIcons.General.Error) : editor.component;
      }
    };

    private EditorDesc<OptionValue<Target, Object>> getEditor(JTable table,
                                                              Object value,
                                                              boolean isSelected,
                                                              boolean hasFocus) {
      // Anything that is not an OptionValue yields null, which both callers show as an error icon.
      if (!(value instanceof OptionValue)) return null;
      OptionValue<Target,Object> editedValue = (OptionValue<Target,Object>)value;
      // The component is seeded with the row's current value and built against the supplier's
      // target.
      EditorDesc<OptionValue<Target, Object>> editor = editedValue.getComponent(myTempTarget.get(), myDataContext);
      TableCellState state = new TableCellState();
      // Selection and focus colors are taken from the table and applied to the component so it
      // matches the other cells; row and column are passed as 0.
      state.collectState(table, isSelected, hasFocus, 0, 0);

      if (editor != null) {
        state.updateRenderer(editor.component);
        // Each change reported by the component is pushed straight into the row's value through
        // setValue, without waiting for the table to stop editing.
        editor.changed.set(() -> setValue(editedValue, editor.getter.get()));
      }
      return editor;
    }

    private ValueColumnInfo() {
      super(DatabaseBundle.message("expert.properties.column.name.value"));
    }

    @Nullable
    @Override
    public OptionValue<Target,?> valueOf(OptionValue<Target, ?> value) {
      return value;
    }

    @Override
    public void setValue(OptionValue<Target, ?> value, OptionValue<Target,?> o) {
      // assign ignores a value that belongs to a different provider instance.
      value.assign(o);
    }

    @Override
    public TableCellRenderer getRenderer(OptionValue<Target, ?> value) {
      return myRenderer;
    }

    @Override
    public TableCellEditor getEditor(OptionValue<Target, ?> value) {
      return myEditor;
    }

    @Override
    public boolean isCellEditable(OptionValue<Target, ?> value) {
      return true;
    }
  }

  public static class DbOptionsValues<Target> {
    private final List<OptionValue<Target,?>> myAllValues;
    private final Project myProject;

    /**
     * Every provider for the class that passes the condition is wrapped with the value it loads
     * for a null target, which is its default. The list is sorted by display name, so table rows
     * appear alphabetically.
     */
    public DbOptionsValues(Project project, Class<Target> aClass, Condition<DbOptionProvider<Target, ?>> initialCondition) {
      myProject = project;
      myAllValues = ContainerUtil.newArrayList(DbOptionProvider.getProviders(aClass).filter(initialCondition).map(
        provider -> OptionValue.create(provider, null)));
      myAllValues.sort(Comparator.comparing(o -> o.provider.getDisplayName()));
    }

    public void apply(Target target) {
      for (OptionValue<Target,?> value : myAllValues) {
        value.apply(target);
      }
    }

    public void reset(Target target) {
      for (OptionValue<Target,?> value : myAllValues) {
        value.reset(target);
      }
    }

    @NotNull
    @Unmodifiable
    public List<OptionValue<Target,?>> getFiltered(Target target) {
      // Applicability is checked against the project given at construction; the returned items are
      // the held objects themselves, so edits to them change the held values.
      return ContainerUtil.filter(myAllValues, 
                                  v -> v.provider.isApplicable(myProject, target));
    }

    public static final class OptionValue<Target,T> {
      public final DbOptionProvider<Target,T> provider;
      public T value;

      public void assign(OptionValue<Target,?> v) {
        // Providers are compared by reference; a value from any other provider leaves this value
        // unchanged.
        if (v.provider == provider) {
          //noinspection unchecked
          value = (T)v.value;
        }
      }

      public void apply(Target target) {
        provider.store(target, value);
      }

      public void reset(Target target) {
        value = provider.load(target);
      }

      private static <Target,T> OptionValue<Target,T> create(DbOptionProvider<Target,T> provider, Target target) {
        // Called with a null target during construction, so each option starts at its provider's
        // default.
        return new OptionValue<>(provider, provider.load(target));
      }

      private OptionValue(DbOptionProvider<Target,T> provider, T value) {
        this.provider = provider;
        this.value = value;
      }

      public EditorDesc<OptionValue<Target, T>> getComponent(Target target, @NotNull DataContext dataContext) {
        // Returns null when the provider has no editor for this target.
        EditorDesc<T> editor = provider.getEditor(target, dataContext);
        if (editor == null) return null;
        // Seeds the editor with this value before it is shown.
        editor.setter.set(value);
        // Adapts the provider's value editor to OptionValue. The setter unwraps an OptionValue,
        // and the getter wraps the current input in a new OptionValue for this provider. The
        // changed holder is shared, so a callback set on the result reaches the provider's editor.
        return new EditorDesc<>(editor.component, v -> editor.setter.set(v.value),
                                () -> new OptionValue<>(provider, editor.getter.get()), editor.changed);
      }
    }
  }
}
