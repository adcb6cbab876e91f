/*
 * Shows the distinct parameters of a script model as a two-column table: the name, with an
 * optional description, and the value held in a PStorage. Values are edited in one shared SQL
 * editor field and written back to the storage. When the panel is built with a DialogBuilder as
 * parent, it turns OK on only once no parameter is left without a value, and after each committed
 * edit it starts editing the next unassigned one. Table selection and focus feed selectRanges with
 * the text ranges of the selected parameter. Caret offsets coming from outside are mapped back to
 * table rows.
 */
package com.intellij.database.run.ui;

import com.intellij.BundleBase;
import com.intellij.CommonBundle;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.editor.DataGridColors;
import com.intellij.database.editor.DatabaseColors;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.script.ScriptModel.PStorage;
import com.intellij.database.script.ScriptModel.ParamIt;
import com.intellij.database.script.ScriptModel.PositionRange;
import com.intellij.database.script.ScriptModel.StatementIt;
import com.intellij.database.script.ScriptModelUtilCore;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.colors.EditorColorsListener;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.sql.SqlFileType;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.TableUtil;
import com.intellij.ui.table.JBTable;
import com.intellij.ui.table.TableView;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * globalSchemeChange re-reads the global editor scheme so fonts and colors follow scheme changes.
 */
public class ParametersPanel extends JPanel implements EditorColorsListener {
  private final Project myProject;
  private final DialogBuilder myDialog;
  private final ScriptModel<?> myScriptModel;
  private final PStorage myStorage;
  private final Disposable myParentDisposable;
  private final JBTable myTable;
  private final ListTableModel<Object> myTableModel;
  private final EditorTextField myValueField;
  /**
   * Length of the longest distinct parameter name. onModelUpdated recomputes it, and the renderer
   * uses it to line up descriptions.
   */
  private int myMaxParamNameLength;
  /**
   * Attributes used for parameter names, set by updateColorScheme. They must be set before the
   * first render, which is why the constructor calls updateColorScheme.
   */
  private SimpleTextAttributes myParamAttrs;

  /**
   * The one listener on the shared value field's document. It is replaced each time a row starts
   * editing, so keystrokes go to that row's parameter.
   */
  private DocumentListener myDocumentListener = null;

  protected ParametersPanel(Project project, ScriptModel<?> scriptModel, PStorage storage, Disposable parent) {
    super(new BorderLayout());
    myProject = project;
    myScriptModel = scriptModel;
    myStorage = storage;
    // Non-null only when the panel lives inside a DialogBuilder. While it is null,
    // parameterValueSet returns at once, so OK handling and auto-advance are off.
    myDialog = parent instanceof DialogBuilder ? (DialogBuilder)parent : null;
    myTableModel = new ListTableModel<>(createColumnInfos());
    myValueField = new EditorTextField("", myProject, SqlFileType.INSTANCE);
    myTable = new TableView<>(myTableModel);
    myTable.setTableHeader(null);
    myTable.setRowSelectionAllowed(false);
    myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myTable.setShowGrid(false);
    myTable.setExpandableItemsEnabled(false);
    myParentDisposable = parent;

    // The shortcut of the edit-value action toggles editing: it stops an edit in progress, or else
    // starts editing the selected cell.
    DumbAwareAction.create(e -> {
      if (myTable.isEditing())
        TableUtil.stopEditing(myTable);
      else
        TableUtil.editCellAt(myTable, myTable.getSelectedRow(), myTable.getSelectedColumn());
    }).registerCustomShortcutSet(ActionManager.getInstance().getAction("Console.TableResult.EditValue").getShortcutSet(), myTable);
    updateColorScheme();

    myTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Ranges are published only while focus is inside this panel, so selection changes made by
        // caretPositionChanged do not trigger highlighting.
        if (amITheFocusOwner()) {
          selectRangesForSelection();
        }
      }
    });

    // The table and the value field share this listener, so moving focus between them keeps the
    // highlight. Ranges are cleared only when focus leaves the panel entirely, and nothing is done
    // once the project is closed.
    FocusListener focusListener = new FocusListener() {
      @Override
      public void focusGained(FocusEvent e) {
        selectRangesForSelection();
      }

      @Override
      public void focusLost(FocusEvent e) {
        if (!myProject.isOpen()) return;
        if (!amITheFocusOwner()) {
          selectRanges(JBIterable.empty());
        }
      }
    };
    myTable.addFocusListener(focusListener);
    myValueField.addFocusListener(focusListener);

    if (myDialog != null) {
      // Moves the selection past rows whose value cell is not editable, in the direction of the selection change
      ListSelectionListener selectionListener = new ListSelectionListener() {
        // Last row the selection landed on. Comparing against it shows whether the selection moved
        // up or down.
        int prevIdx = -1;

        @Override
        public void valueChanged(ListSelectionEvent e) {
          ListSelectionModel rowModel = myTable.getSelectionModel();
          int selection = rowModel.getMaxSelectionIndex();
          int rowCount = myTable.getModel().getRowCount();
          int idx = -1;
          if (selection > -1 && !myTable.isCellEditable(selection, 1)) {
            // Example: prevIdx is 2 and row 3 is selected but not editable, so idx becomes 4. Row
            // 4 is added to the selection if it is below rowCount; otherwise prevIdx just takes
            // the selection.
            idx = selection + (selection < prevIdx ? -1 : 1);
            if (idx < 0 || idx > rowCount) idx = prevIdx;
          }
          if (idx >= 0 && idx < rowCount) {
            rowModel.addSelectionInterval(idx, idx);
            prevIdx = idx;
          }
          else {
            prevIdx = selection;
          }
        }
      };
      myTable.getSelectionModel().addListSelectionListener(selectionListener);
      // In dialog use the rows are filled here. Any other owner has to call onModelUpdated itself
      // before the table shows anything.
      onModelUpdated();
    }
    add(ScrollPaneFactory.createScrollPane(myTable), BorderLayout.CENTER);
  }

  @Override
  public void globalSchemeChange(EditorColorsScheme scheme) {
    updateColorScheme();
  }

  /**
   * Reads the global scheme rather than the scheme passed to globalSchemeChange. Selection colors
   * missing from the scheme leave the table's current colors in place, and a missing parameter
   * attribute falls back to bold.
   */
  private void updateColorScheme() {
    EditorColorsScheme colorsScheme = EditorColorsManager.getInstance().getGlobalScheme();
    Font font = colorsScheme.getFont(EditorFontType.PLAIN);
    myTable.setFont(font);
    myValueField.setFont(font);
    Color bColor = colorsScheme.getColor(DataGridColors.GRID_SELECTION_BACKGROUND);
    if (bColor != null) {
      myTable.setSelectionBackground(bColor);
    }
    Color fColor = colorsScheme.getColor(DataGridColors.GRID_SELECTION_FOREGROUND);
    if (fColor != null) {
      myTable.setSelectionForeground(fColor);
    }
    TextAttributes attributes = colorsScheme.getAttributes(DatabaseColors.CONSOLE_PARAMETER);
    myParamAttrs = attributes == null ? SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES : SimpleTextAttributes.fromTextAttributes(attributes);
  }

  /**
   * Walks every parameter occurrence of every statement and returns true at the first one whose
   * stored value is null. An empty model gives false.
   */
  public static boolean hasUnassignedParameters(ScriptModel<?> model, PStorage storage) {
    for (StatementIt<?> sit : model.statements()) {
      for (ParamIt<?> pit : sit.parameters()) {
        if (isParameterUnassigned(pit.name(), storage)) return true;
      }
    }
    return false;
  }

  /**
   * A value counts as unassigned only when it is null. Because normalizeValueAndSet turns empty
   * text into null, clearing a cell also unassigns it.
   */
  private static boolean isParameterUnassigned(String name, PStorage storage) {
    return storage.getValue(name) == null;
  }

  /**
   * Shows a modal dialog with OK off at first and returns true only when it is closed with OK. The
   * one-shot focus listener selects the value cell of row 0, calls parameterValueSet(null, true)
   * to refresh OK and jump to the first unassigned parameter, then removes itself.
   */
  public static boolean ensureAllParametersAreSet(Project project, ScriptModel<?> model, PStorage storage) {
    DialogBuilder builder = createDialogBuilder(project, dialogBuilder -> {
      ParametersPanel panel = new ParametersPanel(project, model, storage, dialogBuilder);
      panel.myTable.addFocusListener(new FocusListener() {
        @Override
        public void focusGained(FocusEvent e) {
          panel.myTable.changeSelection(0, 1, false, false);
          panel.parameterValueSet(null, true);
          e.getComponent().removeFocusListener(this);
        }

        @Override
        public void focusLost(FocusEvent e) {
        }
      });
      return panel;
    });
    builder.setOkActionEnabled(false);
    builder.addCancelAction();
    builder.getOkAction().setText(BundleBase.replaceMnemonicAmpersand(DatabaseBundle.message("dialog.button.execute")));
    builder.getCancelAction().setText(CommonBundle.getCloseButtonText());
    return builder.show() == DialogWrapper.OK_EXIT_CODE;
  }

  /**
   * The OK operation commits any edit in progress before closing, so the value being typed reaches
   * the storage. The dimension key keeps the dialog size between uses.
   */
  public static @NotNull DialogBuilder createDialogBuilder(@NotNull Project project, @NotNull Function<? super DialogBuilder, ? extends ParametersPanel> panelFactory) {
    DialogBuilder builder = new DialogBuilder(project);
    builder.setTitle(DatabaseBundle.message("dialog.title.parameters"));
    builder.addOkAction();
    builder.setDimensionServiceKey("com.intellij.database.run.ParametersPanel.Standalone");
    JPanel panel = new JPanel(new BorderLayout(10, 4));
    panel.setMinimumSize(JBUI.size(400, 0));
    ParametersPanel paramPanel = panelFactory.fun(builder);
    panel.add(paramPanel, BorderLayout.CENTER);

    builder.setCenterPanel(panel);
    builder.setOkOperation(() -> {
      paramPanel.commit();
      builder.getDialogWrapper().close(DialogWrapper.OK_EXIT_CODE);
    });
    builder.setPreferredFocusComponent(paramPanel.myTable);
    return builder;
  }

  /**
   * Hook that receives the ranges of every occurrence of the selected parameter, or an empty
   * iterable to clear them. It does nothing here, so subclasses supply the highlighting.
   */
  protected void selectRanges(Iterable<TextRange> parameterRanges) {
  }

  /**
   * True when the current focus owner is this panel or any component inside it, including the
   * value field while it sits in the table as editor.
   */
  private boolean amITheFocusOwner() {
    Component owner = FocusManager.getCurrentManager().getFocusOwner();
    return owner != null && SwingUtilities.isDescendingFrom(owner, this);
  }

  /**
   * Both columns share one renderer, and the value column uses an editor built on the shared
   * myValueField.
   */
  private ColumnInfo[] createColumnInfos() {
    TableCellRenderer renderer = new ColoredTableCellRenderer() {
      @Override
      protected void customizeCellRenderer(@NotNull JTable table, @Nullable Object value, boolean selected, boolean hasFocus, int row, int column) {
        if (value instanceof PObject) {
          PObject po = (PObject)value;
          SimpleTextAttributes paramAttrs = myParamAttrs;
          append(po.name, paramAttrs);
          if (!po.description.isEmpty()) {
            // The padding width is min(15, longest name) minus this name's length, with a floor of
            // 2. Example: longest name 20 and name "id" gives 15 - 2 = 13 spaces; a 14-character
            // name gives max(2, 1) = 2.
            int count = Math.max(2, Math.min(15, myMaxParamNameLength) - po.name.length());
            String space = StringUtil.repeat(" ", count);
            append(space, SimpleTextAttributes.REGULAR_ATTRIBUTES);
            // A non-empty description is expected to hold at least three entries. Entries 0 and 2
            // are drawn in gray around an underscore in parameter style.
            append(po.description.get(0), SimpleTextAttributes.GRAY_ATTRIBUTES);
            append("_", paramAttrs);
            append(po.description.get(2), SimpleTextAttributes.GRAY_ATTRIBUTES);
          }
        }
        else if (value instanceof String) {
          append((String)value, SimpleTextAttributes.SIMPLE_CELL_ATTRIBUTES);
        }
        else if (value == null) {
          // An unassigned value shows as a gray placeholder, not as an empty cell.
          append("<null>", SimpleTextAttributes.GRAY_ATTRIBUTES);
        }
      }
    };
    TableCellEditor editor = new AbstractTableCellEditor() {
      @Override
      public Component getTableCellEditorComponent(JTable table, Object o, boolean b, int column, int row) {
        JComponent c = myValueField.getComponent();
        // Loads the row's current value and selects all of it, so typing replaces the old value.
        myValueField.setText(o == null ? null : String.valueOf(o));
        myValueField.selectAll();
        c.setBorder(UIUtil.getTableFocusCellHighlightBorder());
        return c;
      }

      @Override
      public Object getCellEditorValue() {
        // Returns the raw text. An empty string is turned into null later, in
        // normalizeValueAndSet.
        return myValueField.getText();
      }
    };
    return new ColumnInfo[]{
      new ColumnInfo<PObject, PObject>(DatabaseBundle.message("jdbc.console.parameter.name.column.title")) {
        @Override
        public PObject valueOf(PObject o) {
          return o;
        }

        @Override
        public TableCellRenderer getRenderer(PObject o) {
          return renderer;
        }
      },
      new ColumnInfo<PObject, String>(DatabaseBundle.message("jdbc.console.parameter.value.column.title")) {
        @Override
        public String valueOf(PObject o) {
          Object v = myStorage.getValue(o.name);
          return v == null ? null : String.valueOf(v);
        }

        @Override
        public boolean isCellEditable(PObject o) {
          return true;
        }

        @Override
        public void setValue(PObject o, String value) {
          // The commit path passes focusNext as true, so the OK state is refreshed and editing
          // moves on.
          normalizeValueAndSet(o, value, true);
        }

        @Override
        public TableCellRenderer getRenderer(PObject o) {
          return renderer;
        }

        @Override
        public TableCellEditor getEditor(PObject o) {
          // Called each time a value cell starts editing, so the document listener is bound to the
          // parameter of the row being edited.
          addDocumentListener(o);
          return editor;
        }
      }
    };
  }

  private void addDocumentListener(PObject pObject) {
    // Removing the old listener stops edits from also landing on the previously edited parameter.
    // Each new listener is also tied to the parent disposable.
    if (myDocumentListener != null) myValueField.getDocument().removeDocumentListener(myDocumentListener);
    myDocumentListener = new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        DocumentListener.super.documentChanged(event);
        // Each keystroke writes straight into the storage without moving focus, so the OK state
        // tracks what is typed.
        normalizeValueAndSet(pObject, myValueField.getText(), false);
      }
    };
    myValueField.getDocument().addDocumentListener(myDocumentListener, myParentDisposable);
  }

  private void normalizeValueAndSet(PObject o, String value, boolean focusNext) {
    // nullize turns empty text into null, so clearing the field unassigns the parameter.
    String adjusted = StringUtil.nullize(value);
    // The previous value returned here lets unchanged keystrokes be skipped.
    Object oldValue = myStorage.putValue(o.name, adjusted);
    // A keystroke that leaves the stored value the same does not refresh the OK state. A commit
    // always refreshes it and moves to the next unassigned parameter.
    if (!focusNext && Comparing.equal(oldValue, adjusted)) {
      return;
    }
    parameterValueSet(o, focusNext);
  }


  private void parameterValueSet(@Nullable PObject o, boolean focusNext) {
    if (myDialog == null) return;
    boolean okEnabled = !hasUnassignedParameters(myScriptModel, myStorage);
    myDialog.setOkActionEnabled(okEnabled);

    // Find the next unassigned parameter after o, wrapping around, and start editing it
    List<Object> items = myTableModel.getItems();
    // Example: with 4 rows and o at index 1, the loop checks rows 2 and 3, wraps to 0 and stops
    // before 1, so o itself is never picked. When o is null or not in the list, index is -1 and
    // rows 0 to len-1 are checked once. The return on reaching the end stops the wrap, which could
    // otherwise loop forever.
    int index = items.indexOf(o);
    int len = items.size();
    for (int i = index + 1; i != index; ++i) {
      if (i >= len) {
        if (index == -1) return;
        i = -1;
        continue;
      }
      PObject p = ObjectUtils.tryCast(items.get(i), PObject.class);
      if (p == null) continue;
      if (isParameterUnassigned(p.name, myStorage)) {
        int nextRow = i;
        // The edit is deferred with the current modality so it runs while the modal dialog is up.
        // It re-checks that the dialog is still showing because the dialog may close first, and
        // with focusNext false it does nothing.
        ModalityState state = ModalityState.current();
        Runnable runnable = () -> {
          if (myDialog.getDialogWrapper().isShowing() && focusNext) {
            myTable.changeSelection(nextRow, 1, false, false);
            TableUtil.editCellAt(myTable, nextRow, 1);
          }
        };
        ApplicationManager.getApplication().invokeLater(runnable, state);
        break;
      }
    }
  }

  /**
   * Rebuilds one row per distinct parameter name, in order of first occurrence, and recomputes the
   * longest name length along the way.
   */
  public void onModelUpdated() {
    myMaxParamNameLength = 0;
    Set<String> visited = new HashSet<>();
    List<Object> newItems = new ArrayList<>();
    for (ParamIt<?> it : myScriptModel.parameters()) {
      String name = it.name();
      // For a repeated name, the first occurrence's description is kept.
      if (!visited.add(name)) continue;

      PObject p = new PObject();
      p.name = name;
      p.description = JBIterable.from(it.description()).toList();
      myMaxParamNameLength = Math.max(myMaxParamNameLength, p.name.length());
      newItems.add(p);
    }
    if (!myTableModel.getItems().equals(newItems)) {
      myTableModel.setItems(newItems);
      myTableModel.fireTableStructureChanged();
    }
    // The empty-table message is set only when there are no parameters at all.
    if (newItems.isEmpty()) {
      myTable.getEmptyText().setText(DatabaseBundle.message("status.text.no.parameters.present"));
    }
  }

  /**
   * Follows the editor caret only while focus is outside the panel, so caret events do not move
   * the selection while the user works in the table. An offset with no parameter clears the
   * selection.
   */
  public void caretPositionChanged(int offset) {
    if (amITheFocusOwner()) return;
    int row = getRowForOffset(offset);
    if (row > -1) {
      myTable.changeSelection(row, 1, false, false);
      TableUtil.scrollSelectionToVisible(myTable);
    }
    else {
      myTable.clearSelection();
    }
  }

  /**
   * Unlike caretPositionChanged, this ignores focus, selects the row and starts editing it. It
   * does nothing when no parameter is at the offset.
   */
  public void tryEditParameterValue(int offset) {
    int row = getRowForOffset(offset);
    if (row > -1) {
      myTable.changeSelection(row, 1, false, false);
      TableUtil.scrollSelectionToVisible(myTable);
      TableUtil.editCellAt(myTable, row, 1);
    }
  }

  /**
   * Maps an offset to the parameter name there, then to the first row with that name. It returns
   * -1 when there is no parameter, or when the table has no row for it yet.
   */
  private int getRowForOffset(int offset) {
    ParamIt<?> paramIt = findParameterAtOffset(offset);
    String name = paramIt == null ? null : paramIt.name();
    if (name == null) return -1;
    int i = 0;
    for (Object o : myTableModel.getItems()) {
      if (o instanceof PObject && ((PObject)o).name.equals(name)) {
        return i;
      }
      ++i;
    }
    return -1;
  }

  @Nullable
  public ParamIt<?> findParameterAtOffset(int offset) {
    return findParameterAtOffset(myScriptModel, offset);
  }

  @Nullable
  public static ParamIt<?> findParameterAtOffset(@NotNull ScriptModel<?> scriptModel, int offset) {
    return scriptModel.subModel(new PositionRange(offset)).
      parameters().
      filter(ScriptModelUtilCore.AT_OFFSET2(offset)).
      first();
  }

  /**
   * Gathers the ranges of every occurrence of the selected parameter's name across the whole
   * model, not only within one statement. No selection yields an empty set.
   */
  private void selectRangesForSelection() {
    int row = myTable.getSelectedRow();
    Object o = row < 0 ? null : myTableModel.getItem(row);
    if (o == null) {
      selectRanges(JBIterable.empty());
    }
    else if (o instanceof PObject) {
      String name = ((PObject)o).name;
      ArrayList<TextRange> result = new ArrayList<>();
      for (ParamIt<?> it : myScriptModel.parameters()) {
        if (Objects.equals(name, it.name())) {
          result.add(it.range());
        }
      }
      selectRanges(result);
    }
  }

  /**
   * Stopping the edit sends the field's text through setValue, which stores it and moves to the
   * next unassigned parameter.
   */
  public void commit() {
    TableUtil.stopEditing(myTable);
  }

  public JComponent getPreferredFocusedComponent() {
    return myTable;
  }

  /**
   * One table row per distinct parameter name, with the description entries taken from the model.
   */
  private static class PObject {
    String name;
    List<String> description;
  }
}
